// Stand-in back end: registration, activation by one-time code.
package backend;

class Signup {

	static void register(final Backend b) {
	}
}
