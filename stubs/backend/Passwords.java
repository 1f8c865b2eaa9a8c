// Stand-in back end: forgotten and changed passwords, mobile number and email changes.
package backend;

import org.json.JSONObject;

import java.util.Random;

class Passwords {

	/** Sends a new one-time code to a phone (kept in the outbox) and returns it. */
	static String send(Backend b, String to, String how) throws Exception {
		String code = String.format("%04d", new Random().nextInt(10000));
		b.outbox.add(new JSONObject().put("to", to).put(how, "Your one-time code is " + code).put("code", code));
		return code;
	}

	static JSONObject known(Backend b, String mobile) {
		JSONObject user = Account.user(b, mobile);
		if (user == null) {
			throw new Backend.Failed("1", "No account with this mobile number");
		}
		return user;
	}

	static void code(JSONObject user, String key, String code) {
		if (!user.optString(key, "-").equals(code)) {
			throw new Backend.Failed("1", "Invalid code");
		}
	}

	static void password(Backend b, JSONObject user, String encrypted) throws Exception {
		if (!user.getString("password").equals(b.plain(encrypted))) {
			throw new Backend.Failed("1", "Incorrect password");
		}
	}

	static void register(final Backend b) {
		// Forgotten password: a code to the phone, the code checked, then the new password with the code.
		b.endpoints.put("ForgotPasswordVerification", r -> {
			JSONObject user = known(b, r.input.optString("username"));
			user.put("resetcode", send(b, user.getString("mobile"), r.input.optString("otptype", "sms")));
			return Backend.ok(null);
		});
		b.endpoints.put("ForgotPasswordActivation", r -> {
			code(known(b, r.input.optString("username")), "resetcode", r.input.optString("OTP"));
			return Backend.ok(null);
		});
		b.endpoints.put("ResetPassword", r -> {
			JSONObject user = known(b, r.input.optString("username"));
			code(user, "resetcode", r.input.optString("OTP"));
			user.put("password", b.plain(r.input.optString("npassword"))).remove("resetcode");
			return Backend.ok(null);
		});
		// Change of password by a signed-in user who gives the current one.
		b.endpoints.put("ModifyUserDetails", r -> {
			JSONObject user = Account.signedIn(b, r);
			password(b, user, r.input.optString("password"));
			user.put("password", b.plain(r.input.optString("newpassword")));
			return Backend.ok(Account.profile(b, user));
		});
		// Change of mobile: a code to the new number, then the number verified with it.
		b.endpoints.put("ChangeMobileNumber", r -> {
			JSONObject user = Account.signedIn(b, r);
			password(b, user, r.input.optString("password"));
			String mobile = r.input.optString("newmobilenumber");
			if (Account.user(b, mobile) != null) {
				throw new Backend.Failed("1", "This mobile number is already registered");
			}
			user.put("newmobile", mobile).put("mobilecode", send(b, mobile, "sms"));
			return Backend.ok(new JSONObject().put("mobileno", mobile).put("appuserid", user.getString("userid")));
		});
		// The app signs this call with the new number and the stored password.
		b.endpoints.put("ChangeMobileVerify", r -> {
			JSONObject user = b.find("Users", "userid", r.input.optString("appuserid")).stream().findFirst().orElse(null);
			if (user == null || !user.optString("newmobile").equals(r.param.optString("username"))
					|| !user.getString("password").equals(b.plain(r.param.optString("password")))) {
				throw new Backend.Failed(b.gs.SIGNOUTERRORCODE, "Please sign in again");
			}
			code(user, "mobilecode", r.input.optString("code"));
			user.put("mobile", user.remove("newmobile")).put("ismobileverified", "true").remove("mobilecode");
			return Backend.ok(Account.profile(b, user).put("KYCRating", user.optString("KYCRating", "1")));
		});
		// Change of email: stored unverified, and an activation link mailed to it.
		b.endpoints.put("ChangeEmailAddress", r -> {
			JSONObject user = Account.signedIn(b, r);
			password(b, user, r.input.optString("password"));
			String email = r.input.optString("newemailaddress");
			user.put("email", email).put("isemailverified", "false");
			b.outbox.add(new JSONObject().put("to", email).put("mail", "Activate your email address"));
			return Backend.ok(null);
		});
	}
}
