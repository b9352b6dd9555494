/*
 * Holds one user's profile: name, picture, birthday, login type, email and mobile number. The
 * profile fields come from the caller, while email and mobile can be filled in from the device.
 * The mobile lookup reads the email field, so the email must be set first, as both constructors
 * do. That lookup also sets mUserInfoDataValid to whether a number was found.
 */
package com.syverio.core.user.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.syverio.common.CPreference;

import java.util.Locale;

/**
 * Both constructors read telephony, and device accounts when no email is given, and both write the
 * "userMobile" preference as a side effect.
 */
public class UserInfoData {
	/**
	 * UserDataBase stores these names as text and reads them back with valueOf, so renaming a
	 * constant stops old rows from loading; UserUtils also searches in this declaration order.
	 */
	public enum SNStype {
		Facebook, Twitter, Kakaostory, Weibo
	}

	String mUserName = null;
	String mUserPic = null;
	String mUserBirthday = null;
	String mUserEmail = null;
	UserInfoData.SNStype mType = null;
	String mUserMobile;

	Context mContext;
	CPreference mPref;

	/**
	 * Starts true and is then overwritten by the mobile lookup, true only when a non-empty number
	 * was found.
	 */
	boolean mUserInfoDataValid = true;

	
	/**
	 * Only email and mobile are filled here; name, picture, birthday and type stay null.
	 */
	public UserInfoData(Context _context) {
		mContext = _context;
		mPref = new CPreference(mContext);

		mUserEmail = getUserEmailInfoFromDevice();
		mUserMobile = getUserMobileInfoFromDevice();
	}

	public UserInfoData(Context _context, String _userName, String _userPic, String _userBirthday,
			String _userEmail, UserInfoData.SNStype _sns) {
		mUserName = _userName;
		mUserPic = _userPic;
		// A null birthday becomes an empty string, which keeps the NOT NULL birthday column
		// satisfied when the profile is saved.
		if (_userBirthday != null) {
			mUserBirthday = _userBirthday;
		} else {
			mUserBirthday = "";
		}
		mUserEmail = _userEmail;
		mType = _sns;
		mContext = _context;
		mPref = new CPreference(mContext);

		// Without an email from the network, the device's account is used.
		if (mUserEmail == null) {
			mUserEmail = getUserEmailInfoFromDevice();
		}
		mUserMobile = getUserMobileInfoFromDevice();
	}

	boolean getUserInfoDataValid() {
		return mUserInfoDataValid;
	}

	void setUserInfoDataValid(boolean _valid) {
		mUserInfoDataValid = _valid;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserPic() {
		return mUserPic;
	}

	public String getUserBirthday() {
		return mUserBirthday;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	public UserInfoData.SNStype getUserSNS() {
		return mType;
	}

	public String getUserMobile() {
		return mUserMobile;
	}

	/**
	 * Takes the first account whose name contains '@'. If none has one, the loop ends on the last
	 * account and its name is still returned. With no accounts at all, a fixed address is used.
	 */
	private String getUserEmailInfoFromDevice() {
		String ret;
		AccountManager mgr = AccountManager.get(mContext);
		Account[] accts = mgr.getAccounts();
		int count = accts.length;
		Account acct = null;
		for (int i = 0; i < count; i++) {
			acct = accts[i];
			if (acct.name.contains("@")) {
				break;
			}
		}
		ret = (acct == null) ? "developer1@mail.example" : acct.name;
		return ret;
	}

	/**
	 * Order of sources: a fixed number for certain listed email addresses, else the parsed SIM
	 * number when a SIM is present, else the number saved in preferences. The result is written
	 * back to "userMobile".
	 */
	private String getUserMobileInfoFromDevice() {
        String myPnumberSaved;
        TelephonyManager tm;
        String myPnumberUSIM = null;
        String _userEmail;
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        myPnumberSaved = mPref.get("userMobile",null);

		setUserInfoDataValid(false);
		
		// Reads mUserEmail, which is why each constructor sets the email before this lookup.
		_userEmail = getUserEmail();
		
        if(_userEmail.equals("hello@company.example")||_userEmail.equals("developer1@mail.example") || _userEmail.equals("developer2@mail.example")) {
        	
        	myPnumberUSIM = "820000000001"; //devphone
        }
        else if(tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
        	try {
				String tempPnumber = this.getnumber();
				// Because all the number format may not be same coming from Device, So, it needs a centralized parser
				// remove white space, +, -, 
				myPnumberUSIM =  this.parsePhoneNumber(tempPnumber);
			}
			catch(NullPointerException e) {
				myPnumberUSIM = null;
			}
        } else {
        	// without a SIM, fall back to the saved number
        	if (myPnumberSaved != null && !"".equals(myPnumberSaved))
        	{
        		myPnumberUSIM = myPnumberSaved;
        	}
        }

		// With no number, an empty string is saved over any earlier one, so a later no-SIM lookup
		// also finds nothing.
		if(myPnumberUSIM == null || "".equals(myPnumberUSIM)) {
			mPref.put("userMobile", "");
        	setUserInfoDataValid(false);
		} else {
        	mPref.put("userMobile", myPnumberUSIM);
        	setUserInfoDataValid(true);				
		}

	    return myPnumberUSIM;
	}
	
	String getnumber() {
		return null;
	}
	
	/**
	 * Parses with the default locale's country as region, formats in international style, then
	 * strips '+', spaces and '-', so a value shown as "+CC AAA-BBBB" becomes "CCAAABBBB"; a parse
	 * failure returns null.
	 */
	String parsePhoneNumber(String _number) {
		// The region comes from the default locale.
		String phonenumberInternational;
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		
		/**Getting default locale */
		Locale locale = Locale.getDefault();
		try {
			Phonenumber.PhoneNumber phonenumberParsed = phoneUtil.parse(_number, 
					locale.getCountry() );
			phonenumberInternational = phoneUtil.format(phonenumberParsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (NumberParseException e) {
			// no number: the caller stores none and marks the data invalid
			return null;
		}
		
		String output = phonenumberInternational.replace("+", "");
		output = output.replace(" ", "");
		output = output.replace("-", "");
		
		return output;
	}
}
