// Stand-in back end: forgotten and changed passwords, mobile number and email changes.
package backend;

class Passwords {

	static void register(final Backend b) {
	}
}
