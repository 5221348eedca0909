/*
 * Captures the first signing certificate at construction, using a context built by reflection.
 * onCreate reads the channel and bootstrap names from manifest meta-data. It then starts the
 * TalkingData SDK and CrashReport unless the manifest says to wait for a privacy agreement. Static
 * getters expose the captured values, which stay null until the constructor or onCreate has set
 * them.
 */
package com.evrivio.sdanalytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.tendcloud.tenddata.TalkingDataSDKConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ACRAApplication  extends Application {

	/**
	 * Stays null when there are no signatures or any step of the reflection throws.
	 */
	private static byte[] sigInfo = null;
	private static String s_channelName;
	private static String s_bootstrapName;

	// Reads the first signing certificate through a context obtained by reflection
	public ACRAApplication() {
		// The Application's own base context is not attached while its constructor runs, so a
		// separate context is built by reflection. Any failure is swallowed.
		try {
			Context context = getActivityThreadContext();
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures.length > 0)
				sigInfo = signatures[0].toByteArray();
		} catch (Exception e) {}
	}
	
    // Called the first time the application is started
	@Override
    public void onCreate()
    {
		super.onCreate();

		try {
			ApplicationInfo ai = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA).applicationInfo;
			// A manifest with no meta-data leaves metaData null; its defaults apply then.
			if (ai.metaData == null) ai.metaData = Bundle.EMPTY;
			// The channel defaults to an empty string and the bootstrap name to null when the keys
			// are absent.
			s_channelName = ai.metaData.getString("LobbyChannelName", "");
			s_bootstrapName = ai.metaData.getString("SD_BOOTSTRAP_NAME", null);

			// When the flag is true, nothing here starts analytics. initAnalytics is public so it
			// can be called once the agreement is given.
			if(!ai.metaData.getBoolean("LANTANIX_WAIT_FOR_PRIVACY_AGREEMENT",false))
				initAnalytics();
		}catch (PackageManager.NameNotFoundException e) {}
			
    }

	// Called from onCreate unless initialization has to wait for the privacy agreement
	public void initAnalytics() {
		// These values are used when the meta-data lacks TD_APP_ID or BUGLY_APP_ID, or when the
		// lookup throws.
		String talkingDataAppId = "YOUR_TALKINGDATA_APP_ID";
		String buglyAppId = "YOUR_BUGLY_APP_ID";
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());

		// If this throws, the strategy keeps no version, package or channel, but both SDKs are
		// still initialised.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo.metaData == null) appInfo.metaData = Bundle.EMPTY;

			talkingDataAppId = appInfo.metaData.getString("TD_APP_ID", talkingDataAppId);
			buglyAppId = appInfo.metaData.getString("BUGLY_APP_ID", buglyAppId);

			strategy.setAppVersion(Integer.toString(packageInfo.versionCode));
			strategy.setAppPackageName(getPackageName());
			strategy.setAppChannel(s_channelName);
		} catch (Exception e) {
			//ignore;
		}

		// Each SDK sits in its own try block, so a failure in one does not stop the other from
		// starting.
		try {
			TalkingDataSDKConfig talkingDataSDKConfig=new TalkingDataSDKConfig();
			talkingDataSDKConfig.setIMEIAndMEIDEnabled(true);
			talkingDataSDKConfig.setAppListEnabled(false);
			talkingDataSDKConfig.setMACEnabled(false);
			talkingDataSDKConfig.setLocationEnabled(false);
			// The config is installed before initSDK so that these switches apply to that
			// initialisation.
			TalkingDataSDK.setConfig(talkingDataSDKConfig);
			TalkingDataSDK.initSDK(this, talkingDataAppId, s_channelName, null);
		}catch (Exception e){
			//ignore
		}

		try {
			CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false, strategy);
		}catch (Exception e) {
			//ignore
		}
	}
	
	
	/**
	 * Returns the certificate bytes from the constructor, or null if capturing them failed.
	 */
	public static byte[] getInfoStr() {
		return sigInfo;
	}
	
	

	
	public static String getBootstrapName() {
		return s_bootstrapName;
	}
	
	/**
	 * Returns the value set in onCreate: null before onCreate runs, and an empty string when the
	 * manifest has no LobbyChannelName.
	 */
	public static String getChannelName(Context ctx) {
		return s_channelName;
	}
	

	
    /**
     * 通过反射获取一个真实有效的Context对象
     * @return the application context created through ContextImpl
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     * @throws NullPointerException
     */
    private static Context getActivityThreadContext()
            throws ClassNotFoundException, NoSuchMethodException,
                    InvocationTargetException, IllegalAccessException,
                    NoSuchFieldException, NullPointerException {
        // currentActivityThread is a static method, so it is invoked with a null receiver.
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
        currentActivityThread.setAccessible(true);
        Object mainThreadObj = currentActivityThread.invoke(null);

        Field mBoundApplicationField = activityThread.getDeclaredField("mBoundApplication");
        mBoundApplicationField.setAccessible(true);
        Object mBoundApplicationObj = mBoundApplicationField.get(mainThreadObj);
        if (mBoundApplicationObj == null) {
            throw new NullPointerException("mBoundApplicationObj 反射值空");
        }

        // The field is looked up on the runtime class of the bound-application object.
        Field infoField = mBoundApplicationObj.getClass().getDeclaredField("info");
        infoField.setAccessible(true);
        Object packageInfoObj = infoField.get(mBoundApplicationObj);

        //调用ContextImpl的createAppContext（）方法得到一个有效的context对象
        if (mainThreadObj == null) {
            throw new NullPointerException("mainThreadObj 反射值空");
        }
        if (packageInfoObj == null) {
            throw new NullPointerException("packageInfoObj 反射值空");
        }
        Class contextImpl = Class.forName("android.app.ContextImpl");
        // The method is looked up by the runtime classes of both objects, so they must match its
        // declared parameter types exactly.
        Method createAppContext = contextImpl.getDeclaredMethod("createAppContext",
                mainThreadObj.getClass(), packageInfoObj.getClass());
        createAppContext.setAccessible(true);
        // createAppContext is static, so it is invoked with a null receiver.
        return (Context) createAppContext.invoke(null, mainThreadObj, packageInfoObj);
    }
    
    
	
}
