package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the QQ, Sina Weibo and Renren sign-in services, which are not rebuilt here. It asks
 * for nothing and reaches no network: it hands back an open id for the platform (the same one on
 * every sign-in from this device) and a fresh access token.
 */
public class SignIn {

	public interface Listener {
		void onComplete(String openId, String accessToken);
	}

	/**
	 * appKey is ignored here; the real sign-in services require it.
	 */
	public static void authorize(Context context, String platform, String appKey, Listener listener) {
		SharedPreferences sp = context.getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
		String openId = sp.getString(platform, null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(platform, openId).commit();
		}
		listener.onComplete(openId, UUID.randomUUID().toString().replace("-", ""));
	}
}
