/*
 * Computes an MD5 hex digest of the running package's first signing certificate, then re-hashes
 * its uppercased form with a trailing underscore and compares that against a fixed allowlist. On a
 * mismatch with a configured SignUrl, it sends the channel id and the certificate digest to that
 * URL on a background thread. Unless the reply confirms them, it finishes the activity and exits
 * the process on the main thread. Logging is enabled only when a separate package signed by an
 * allowlisted certificate is installed.
 */
package com.norvofen.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.norvofen.union.Norvofen;

import java.security.MessageDigest;
import java.util.ArrayList;

public class SignTool {

	
	public static void ProcessSign(final Activity activity) {
		String sign0 = getSignature(activity).toUpperCase();
		// The allowlist is checked against this second-level hash, while the server receives
		// sign0, the plain certificate digest.
		String sign = MD5(sign0 + "_");
		ArrayList<String> pakSigns = new ArrayList<String>();
		pakSigns.add("9ec39e7fb91817759ff2b7c51f880e9f");
		pakSigns.add("b933050343162abd3fcff7af87aaa852");
		pakSigns.add("0ae0d8ca28f07ad2d7637a2b517c7764");
		CheckLog(activity);
		if(!pakSigns.contains(sign)) {
			final String ChannelId = PropertyUtil.getConfig(
					activity.getApplicationContext(), "lt_channelid", "");
			final String SignUrl = PropertyUtil.getConfig(
					activity.getApplicationContext(), "SignUrl", "");
			CheckCallBack call = new CheckCallBack() {
				public void F() {
					ThreadTool.RunInMainThread(new ThreadTool.ThreadPram() {
						public void Function() {
							activity.finish();
							System.exit(0);
						}
					});
				}
			};
			// With an empty SignUrl a mismatch is tolerated silently: nothing is sent and the app
			// keeps running.
			if(!SignUrl.equals("")) {
				ProcessSignOnServer(SignUrl, ChannelId, sign0, call);
			}
		}
	}
	
	public static abstract class CheckCallBack {
		public abstract void F();
	}

	private static void ProcessSignOnServer(final String SignUrl0, final String channelId, final String sign, final CheckCallBack call) {
		// Nothing is sent when the channel id or digest is empty.
		if(channelId != null
				&& !channelId.equals("")
				&& sign != null 
				&& !sign.equals("")) {
			final String SignUrl = SignUrl0 + "?"
					+ "channelId=" + channelId + "&"
					+ "sign=" + sign;
			ThreadTool.RunInCachedThread(new ThreadTool.ThreadPram() {

				public void Function() {
					try {
						if (Norvofen.ShowLog) {
							Log.i("Norvofen", "签名信息服务器端校验 -> "+SignUrl);
						}
						// trim runs before the null check, so a null reply throws and is swallowed
						// by the catch below, while an empty reply counts as a pass.
						String result = WebTool.GetString(SignUrl).trim();
						if (Norvofen.ShowLog) {
							Log.i("Norvofen", "服务器端返回 -> " + (result == null ? "" : result));
						}
						// Any non-empty response that does not confirm the channel/sign pair fails the check
						if (result != null && !result.equals("")
								&& !result.equals(channelId + "()")
								&& !result.equals(channelId + "(true)")
								&& !result.equals("true")
								&& !result.contains(channelId + "(" + sign + ")")) {
							if(call != null) {
								call.F();
							}
						}
					} catch (Exception e) { }
				}
			});
		}
	}
	
	private static void CheckLog(Context context){
		final String apk_sign = "9ec39e7fb91817759ff2b7c51f880e9f";
		String sign = getSign(context,"com.norvofen.tool.showtext");
		sign = MD5(sign.toUpperCase() + "_");
		// The shared Norvofen.ShowLog flag is written on every call, so a later call can switch
		// logging off again.
		if (sign.equals(apk_sign)) {
			Norvofen.ShowLog = true;
		} else {
			Norvofen.ShowLog = false;
		}
		
	}
	public static String getSignature(Context ctx) {
		String pkgName = getPackageName(ctx);
		String str = getSign(ctx, pkgName);
		return str;
	}
	public static String getPackageName(Context activity) {
		ApplicationInfo appInfo = activity.getApplicationInfo();
		String pkgName = appInfo.packageName;
		return pkgName;
	}
	public static String getSign(Context context, String pkgName) {
		String sign = "";
		try { 
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(
					pkgName, PackageManager.GET_SIGNATURES);
			Signature[] signs = appInfo.signatures;
			byte[] signByte = null;
			// Only the first certificate with a non-null byte array is hashed, and any further
			// signers are ignored.
			for (int i = 0; i < signs.length; i++) {
				signByte = signs[i].toByteArray();
				if (signByte != null) {
					break;
				}
			}
			sign = MD5(signByte);
		} catch (Exception e) {
 		}
		return sign;
	}

    public static String MD5(String str)
    {
        String temp = null;
        try
        {
            // A null str throws inside this try, so the method returns null instead of a digest.
            temp = MD5(str.getBytes());
        }
        catch (Exception e) { }
       return temp;
    }

	public static String MD5(byte[] bytes) {
		String shaResult = null;
		try {
			MessageDigest sha = MessageDigest.getInstance("MD5");
			sha.update(bytes);
			byte[] shaDigest = sha.digest();
			StringBuffer sha1str = new StringBuffer();
			for (int i = 0; i < shaDigest.length; i++) {
				// Masking with 0xFF makes the byte unsigned, and the padding below adds a leading
				// zero to single digits. Each byte thus yields exactly two lowercase hex
				// characters, e.g. 0x0A gives "0a", and a 16-byte digest gives 32 characters.
				String sha1Tmp = Integer.toHexString(0xFF & shaDigest[i]);
				if (sha1Tmp.length() < 2) {
					sha1str.append(0);
				}
				sha1str.append(sha1Tmp);
			}
			shaResult = sha1str.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shaResult;
	}
}
