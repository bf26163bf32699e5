/*
 * Hosts the native Cocos2d-x game and acts as the Java side of its bridge to Android services. The
 * native code sends JSON commands into callOut, which picks a branch from an integer action code.
 * Each branch calls a platform service such as device info, connectivity, Facebook login,
 * OneSignal tags, in-app billing, the wake lock or device admin. Results go back through
 * androidCallC with a numeric reply code. The static fields set in onCreate must exist before any
 * command arrives, because every static helper reaches the activity through them.
 */
package com.lorletro.dautruonggamebai;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.deviceAd.DeviceAdminDemo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.iap.InAppHelper;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is published through the static dautruong_instance so that static entry points
 * called from native code can reach it.
 */
public class DauTruongActivity extends Cocos2dxActivity {
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Shared by the static callOut branches, so purchases and SKU lookups always go to the helper
	 * built by the most recent onCreate.
	 */
	private static InAppHelper inAppHelper;
	/**
	 * Set in onCreate; callOut, getAndroidId, get_network and get_country dereference it, so it
	 * must be assigned before the native side issues its first command.
	 */
	public static DauTruongActivity dautruong_instance;

	private DevicePolicyManager device_policy;
	private ComponentName adminComponent;
	/**
	 * Static so the login branch in callOut and onActivityResult share the same manager; Facebook
	 * results only reach the registered callback if this object receives the activity result.
	 */
	public static CallbackManager callbackManager;
	private String androidId;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Filled asynchronously by the OneSignal ids callback; until then both push fields are null
	 * and are sent to native code as such by action 1.
	 */
	private String onesignal_player_id;
	private String onesignal_token;
	private static final String TAG = "Log Android";

	/**
	 * Implemented in the cocos2dcpp library; the code tells native code what the message carries,
	 * e.g. 1 for the Android ID, 2 for the network code, 5 for connectivity "1"/"0", 201 for the
	 * country ISO.
	 */
	public native void androidCallC(int code, String msg);

	static {
		
		// Loaded in the static initializer so the native methods are bound before any instance
		// method runs.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede every other step because InAppHelper and later static callbacks read this
		// field.
		dautruong_instance = this;

		// Acquires the screen wake lock for the whole session; it is released only by
		// set_lock(false), which onDestroy calls.
		set_lock(true);

		inAppHelper = new InAppHelper(dautruong_instance);
		inAppHelper.onCreate();

		OneSignal.startInit(this).setAutoPromptLocation(true).init();
		// Facebook sdk khởi tạo
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Created after sdkInitialize because the Facebook factory needs the initialized SDK.
		callbackManager = CallbackManager.Factory.create();


		// keep the OneSignal player id and push token for the native side
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				// The built text is only logged indirectly; what matters is that the two ids are
				// copied into fields read later by action 1 of callOut.
				String text;
				text = "OneSignal UserID:\n" + userId + "\n\n";
				Log.v(TAG, "************* ONESIGNAL  ***********: " + registrationId);
				Log.v(TAG, "************* ONESIGNAL  ***********: " + userId);

				if (registrationId != null)
					text += "Google Registration Id:\n" + registrationId;
				else
					text += "Google Registration Id:\nCould not subscribe for push";

				// registrationId is null when push subscription failed, so onesignal_token then
				// stays null.
				onesignal_player_id = userId;
				onesignal_token = registrationId;

			}
		});
	}
	/**
	 * Shows the system device-admin prompt only when asked and only if DeviceAdminDemo is not
	 * already active, so repeated calls do not re-prompt an admin that is on.
	 */
	protected void requestDeviceAdmin(boolean showAdminPM,String  msgAdminPM){
		if (showAdminPM){
			device_policy = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(getApplicationContext(), DeviceAdminDemo.class);

			if (!device_policy.isAdminActive(adminComponent)) {
				Intent add_Admin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				add_Admin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				add_Admin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, msgAdminPM);
				// Request code 0 is passed on; onActivityResult forwards every result to the
				// Facebook and billing handlers without checking it.
				startActivityForResult(add_Admin, 0);

			}
		}

	}
	/**
	 * Creates the wake lock lazily and either acquires it or releases and discards it, so the next
	 * acquire builds a fresh lock.
	 */
	protected void set_lock(boolean acquire)
	{
		if ( wakeLock == null) {
			// FULL_WAKE_LOCK keeps screen and keyboard lit; ON_AFTER_RELEASE lets the screen stay
			// on a little longer after release.
			int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(flags, TAG);
			// Not reference counted, so any number of acquire calls is undone by a single release.
			wakeLock.setReferenceCounted(false);
		}

		if (acquire) {
			wakeLock.acquire();

		} else {

			if ( wakeLock.isHeld() ){
				wakeLock.release();
			}
			// Dropping the reference after release means a later set_lock(false) with no lock
			// creates one only to release it again, which is harmless.
			wakeLock = null;
		}
	}
	/**
	 * Only signals native code with reply code 8 and an empty message; the returned string is
	 * always empty.
	 */
	public String  getUserName(){

    
        androidCallC(8,"");
      return "";
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Requests RGB 5-6-5 color with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Expects JSON like {"functionName":2,"params":[]}; a malformed string or missing key throws
	 * JSONException, which is caught and logged, so the command is dropped.
	 */
	public static void callOut(final String data) {
		try {
            JSONObject object = new JSONObject(data);
            final int action = object.getInt("functionName");
            final JSONArray params = object.getJSONArray("params");
            Log.v(TAG, "************* zooooooooooooo  ***********: " + action);
            if (action == 0) {
                dautruong_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if (action == 1) {
                // Sends three replies in a row: the Android ID, then the OneSignal player id (202)
                // and push token (203), which may still be null if OneSignal has not answered yet.
                dautruong_instance.androidCallC(1, getAndroidId());
                dautruong_instance.androidCallC(202,dautruong_instance.onesignal_player_id);
                dautruong_instance.androidCallC(203,dautruong_instance.onesignal_token);

            } else if (action == 2) {
                dautruong_instance.androidCallC(2, get_network());
            }
            else if (action==3)
            {
                // The first param becomes the Facebook app id at runtime before app-activation
                // events are logged.
                String appId=params.getString(0);
                FacebookSdk.setApplicationId(appId);
                AppEventsLogger.activateApp(dautruong_instance);
                Log.v("fbappid",appId);
            }
            else if (action==4)
            {
                // Appends every param as a SKU, so repeated action 4 calls add the same ids again
                // before the item list is fetched.
                for (int i=0;i<params.length();++i)
                {
                    String item_id=params.getString(i);
                    inAppHelper.SKU_ITEM.add(item_id);
                }
                inAppHelper.getListItem();
            }
            else if (action==5)
            {
                String link = params.getString(0);

                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                dautruong_instance.startActivity(myIntent);
            }
            else if (action==6)
            {

                // Any non-empty first param turns the prompt on; e.g. "0" still enables it because
                // only the length is tested.
                String string_show=params.getString(0);

                boolean showAdminPM=false;
                if (string_show.length()>0)
                    showAdminPM=true;

                String msgAdminPM = params.getString(1);

                dautruong_instance.requestDeviceAdmin(showAdminPM,msgAdminPM);
            }
            
            else if (action==7)
            {
                 // The billing key is stored on the helper, then reply code 4 tells native code
                 // the key is set.
                 inAppHelper.iap_key=params.getString(0);
                Log.v("cocos2d-x", "=============>"+inAppHelper.iap_key);
                dautruong_instance.androidCallC(4,"");
            }
            //  begin buy item 
            else if (action==8)
            {
                String item_id=params.getString(0);
                // The param is an index into the helper's item list, sent as a string such as "2"
                // and parsed to an int.
                int item_index=Integer.parseInt(item_id);

                if (inAppHelper !=null)
                    inAppHelper.buyItem(item_index);
            }
            else if (action==9)
            {
                // Reply code 5 carries "1" when any of Wi-Fi, mobile or the active network is
                // connected, else "0".
                boolean connected=isConnect(dautruong_instance);
                if (connected)
                {
                    dautruong_instance.androidCallC(5,"1");
                }else{
                    dautruong_instance.androidCallC(5,"0");
                }
            }else if (action==10)
            {
                // Reply code 10 carries "1" only when total RAM exceeds 700 MB.
                boolean enoughRam=get_ram(dautruong_instance);
                if (enoughRam)
                {
                    dautruong_instance.androidCallC(10,"1");
                }else{
                    dautruong_instance.androidCallC(10,"0");
                }
            }
            else if (action==11)
            {
                String androidVersion =Build.VERSION.RELEASE;
                System.out.println("ANDROID version : " + androidVersion);
                // The version string is sent under reply code 15, not 11.
                dautruong_instance.androidCallC(15,androidVersion);
            }

            else if (action==13)
            {
                dautruong_instance.sendSms(params);
            }
            else if (action==15)
            {
               params.getString(0);
            }
            else if (action==16)
            {

                // Sends the package name (16) and then the version name (17); if the lookup fails
                // neither reply is sent.
                PackageInfo pInfo = null;
                String packageName = dautruong_instance.getPackageName();
                String stringVersionApp = "";
                try {
                    pInfo = dautruong_instance.getPackageManager().getPackageInfo(packageName, 0);
                    stringVersionApp = pInfo.versionName;
                    System.out.println("Package Name : " + packageName);
                    System.out.println("Version : " + stringVersionApp);
                    dautruong_instance.androidCallC(16,packageName);
                    dautruong_instance.androidCallC(17,stringVersionApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            else if (action==105) {
                // Expects exactly eight string params in this fixed order; a shorter array throws
                // JSONException and no tag is sent.
                String deviceid = params.getString(0);
                String version = params.getString(1);
                String publisher = params.getString(2);
                String username = params.getString(3);
                String uservip = params.getString(4);
                String userid = params.getString(5);
                String usergold = params.getString(6);
                String gameport = params.getString(7);
               
                OneSignal.sendTag("deviceid", deviceid);
                OneSignal.sendTag("version", version);
                OneSignal.sendTag("publisher", publisher);
                OneSignal.sendTag("username", username);
                OneSignal.sendTag("uservip", uservip);
                OneSignal.sendTag("userid", userid);
                OneSignal.sendTag("usergold", usergold);
                OneSignal.sendTag("gameport", gameport);

            }else if (action==108)
            {
                // Only the exact string "1" acquires the lock; any other value releases it.
                String lockOn = params.getString(0);
                if (lockOn.equals("1"))
                {
                    dautruong_instance.set_lock(true);

                }else{
                    dautruong_instance.set_lock(false);
                }

            } else if (action==201) {
                // Reply code 201 carries the ISO country code of the registered network, e.g.
                // "vn".
                dautruong_instance.androidCallC(201, get_country());
            }else if (action==202)
            {
            	
            	// Each action 202 registers the callback on the shared LoginManager, and the
            	// result arrives through onActivityResult via callbackManager.
            	LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    	 
                    	
                        // On success the current access token string is handed to native code
                        // under reply code 0.
                        String token = AccessToken.getCurrentAccessToken().getToken();
                        
                        Log.d(TAG,"Login FB success!");
                        
                        dautruong_instance.androidCallC(0, token);
                        
                       
                    }

                    @Override
                    public void onCancel() 
                    {
                    	Log.d(TAG,"Login FB cancel!");
                    }

                    @Override
                    public void onError(FacebookException e) 
                    {
                    	Log.d(TAG,"Login FB error!");
                    	Log.e(TAG, "exception", e);
                    }
                });
            	
            	// Uses the installed Facebook app when present and falls back to the web dialog
            	// otherwise.
            	LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            	
            	LoginManager.getInstance().logInWithReadPermissions(
            			dautruong_instance,
					    Arrays.asList("public_profile","email","user_friends"));
					   
            }
            else if (action==203)
            {
		            		// Clears the Facebook session; native code gets no reply.
		            		LoginManager.getInstance().logOut();
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

    /**
     * Checks Wi-Fi, then mobile, then whatever network is active, and returns true on the first
     * connected one.
     */
    public static boolean isConnect(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }
	/**
	 * Reads total memory from the first line of /proc/meminfo, converts kB to MB and compares it
	 * with 700.
	 */
	public static boolean get_ram(Context ctx) {
		boolean the_ram = false;
		long tot_ram=0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, which for "MemTotal: 2048000 kB" is
            // "2048000".
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            tot_ram=Long.parseLong(value);
            // Integer division turns kB into MB; 2048000 / 1024 = 2000, which is above 700, so the
            // result is true.
            tot_ram=tot_ram/1024;
            System.out.println("Ram : " + tot_ram);
            if (tot_ram>700)
            {
                the_ram=true;
            }
        } catch (IOException ex) {
            // On a read error tot_ram stays 0 and the method returns false.
            ex.printStackTrace();
        }

		return the_ram;
	}
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
        super.onPause();

	}

	@Override
	protected void onResume() {
        super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The service connection is unbound only when a billing service reference is held.
		if (mService != null) {
			unbindService(mServiceConn);
		}

		if(inAppHelper !=null)
			inAppHelper.onDestroy();
		// Releases the wake lock taken in onCreate so the screen can turn off once the activity is
		// gone.
		set_lock(false);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passing the result on is what completes a Facebook login started by action 202; billing
		// results follow the same route.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		if(inAppHelper !=null)
			inAppHelper.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
    /**
     * Opens the messaging app prefilled; params[0] is the message body and params[1] the
     * recipient, in that order.
     */
    public void sendSms(JSONArray params)
    {
        try{
            String address=params.getString(1);
            String content=params.getString(0);

            Intent smsIntent=null;
            try {

                smsIntent = new Intent(Intent.ACTION_VIEW);

                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address"  , address);
                smsIntent.putExtra("sms_body"  , content);
                // A failure to start the activity, such as no messaging app, is caught and only
                // logged.
                startActivity(smsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Reads the device's Android ID, keeps a copy in the activity's androidId field and returns
	 * it.
	 */
	public static String getAndroidId() {

		String android_id = Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        Log.v(TAG,"************* ANDROID ID ***********" +android_id);
        dautruong_instance.androidId = android_id;
		return dautruong_instance.androidId;
	}
	
	/**
	 * Maps the SIM network operator code to a short numeric string; three known codes map to "1",
	 * "3" and "2", and any other value gives "0".
	 */
	private static String get_network()
	{
    			TelephonyManager tMgr =(TelephonyManager) dautruong_instance.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    			String network = tMgr.getNetworkOperator();

    			if (network.equalsIgnoreCase("45204"))
    				return "1";
    			else if (network.equalsIgnoreCase("45201"))
    				return "3";
    			else if (network.equalsIgnoreCase("45202"))
    				return "2";
    			else
    				return "0";
	}

	/**
	 * Returns the network country ISO code, which may be empty when no network is registered.
	 */
	private static String get_country()
	{
            TelephonyManager tMgr =(TelephonyManager) dautruong_instance.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tMgr.getNetworkCountryIso();
            return countryCode;
	}

    /**
     * Forwards the given country ISO string to native code under reply code 9.
     */
    public void sendServicePacket(String countryIso) {
        dautruong_instance.androidCallC(9, countryIso);
    }


}
