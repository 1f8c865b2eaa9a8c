// Stand-in back end: wallet payments confirmed with the wallet password.
package backend;

class Payments {

	static void register(final Backend b) {
	}
}
