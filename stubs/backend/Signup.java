// Stand-in back end: registration, activation by one-time code.
package backend;

import org.json.JSONObject;

import java.util.Random;

class Signup {

	/** The last one-time code sent to a mobile number, or null. */
	static String lastCode(Backend b, String mobile) {
		String code = null;
		for (JSONObject o : b.outbox) {
			if (mobile.equals(o.optString("to")) && o.has("code")) {
				code = o.optString("code");
			}
		}
		return code;
	}

	static void register(final Backend b) {
		// A new user, or a user not yet activated registering again (the resend): either way a new code is
		// sent by SMS or call (otptype). A number already activated is refused.
		b.endpoints.put("Register", r -> {
			String mobile = r.input.optString("mobileno");
			String password = b.plain(r.input.optString("password"));
			JSONObject user = Account.user(b, mobile);
			String code = "0";
			if (user == null) {
				user = Account.create(b, mobile, password, r.input.optString("email"), r.input.optString("fullname"), r.input.optString("countrycode"));
			} else if (user.getString("ismobileverified").equals("true")) {
				throw new Backend.Failed("1", "This mobile number is already registered");
			} else {
				user.put("password", password).put("email", r.input.optString("email"));
				code = "2050";
			}
			user.put("appuserid", user.getString("userid")).put("status", "Inactive");
			String otp = String.format("%06d", new Random().nextInt(1000000));
			b.outbox.add(new JSONObject().put("to", mobile).put(r.input.optString("otptype", "sms"), otp + " is your Payit activation code").put("code", otp));
			return Backend.reply(code, "Activation code sent", Account.profile(b, user));
		});
		// The code last sent to the number activates the user; the reply carries the country's KYC settings
		// with what the user has given of them.
		b.endpoints.put("Verify", r -> {
			JSONObject user = Account.user(b, r.input.optString("mobile"));
			if (user == null || !r.input.optString("code").equals(lastCode(b, user.getString("mobile")))) {
				throw new Backend.Failed("1", "Invalid activation code");
			}
			user.put("ismobileverified", "true").put("status", "Active");
			JSONObject kyc = new JSONObject(b.find("KYCParameters", "CountryCode", user.getString("countrycode")).get(0).toString());
			for (String k : new String[] {"CountryOfBirth", "DOB", "FirstName", "LastName", "FullName", "FullAddress", "Gender", "Nationality"}) {
				kyc.put(k, user.optString(k));
			}
			return Backend.ok(Account.profile(b, user).put("KYCRating", user.optString("KYCRating", "1")).put("KYCParameters", kyc));
		});
	}
}
