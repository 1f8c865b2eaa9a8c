// Stand-in back end: profile, KYC and the wallet tabs.
package backend;

class Profile {

	static void register(final Backend b) {
	}
}
