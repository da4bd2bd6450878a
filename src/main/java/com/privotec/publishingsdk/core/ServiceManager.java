/*
 * Builds one process-wide set of publishing SDK services and holds them for later callers. Callers
 * create the singleton with setup, record settings with the setup methods and addSplashImage, then
 * call start once, which builds only the services whose settings were recorded. Each
 * implementation is loaded by class name through reflection, so a module whose classes are not
 * packaged fails at start rather than at compile time. start gives every service one
 * AppLifeCycleMgr and the GlobalParams values, builds the popups manager before the app shelf
 * service, and shows the splash last.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.privotec.publishingsdk.core.utils.PopupsInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.PopupsMgr;
import com.privotec.publishingsdk.services.PopupsMgrDelegate;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.Splash;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Settings recorded before start live in the nested params objects and the built services live in
 * the fields below. A params field stays null until its setup method runs, and start uses that
 * null check to decide which services to build.
 */
public class ServiceManager{
	private static final String TAG = ServiceManager.class.getSimpleName();
	
	/**
	 * Store, language, activity and app info given to setup; read by the factory methods below and
	 * not replaced after construction.
	 */
	protected GlobalParams mGlobalParams;
	private RuntimeConfigParams mRuntimeConfigParams;
	private GameLevelDataParams mGameLevelDataParams;
	private AppShelfParams mAppShelfParams;
	private SplashParams mSplashParams;
	
	/**
	 * The single instance: setup fills it and instance() returns it, and each asserts its state,
	 * so setup can succeed only once per process and instance() fails before setup.
	 */
	protected static ServiceManager mServiceManager;
	
	/**
	 * Holds an Analytics built with a null delegate until initializeAnalyticsWithDelegate replaces
	 * it, so getAnalytics does not return null.
	 */
	private Analytics mAnalytics;
	private AppLifeCycleMgr mAppLifeCycleMgr;
	protected PublishingSDKAppLogger mLogger;
	
	private AppShelfService mAppShelfService;
	private RuntimeConfig mRuntimeConfig;
	private GameLevelData mGameLevelData;
	private PopupsMgr mPopupsMgr;
	private Splash mSplash;
	
	/**
	 * Set on the first call to start and never cleared, so a second call fails its assertion even
	 * when the first returned false.
	 */
	private boolean mWired = false;
	
	/**
	 * Only records the arguments; no service is built until start.
	 */
	protected ServiceManager(String store, String language, Activity activity){
		mAnalytics = new Analytics(null);
		
		mGlobalParams = new GlobalParams(store, language, activity);
	}
	
	/**
	 * Asserting that no instance exists makes a second setup call throw an assertion error instead
	 * of replacing the singleton.
	 */
	public static ServiceManager setup(String store, String language, Activity activity){
		Assert.assertNull(mServiceManager);
		
		mServiceManager = new ServiceManager(store, language, activity);
		
		return mServiceManager;
	}
	
	public static ServiceManager instance(){
		Assert.assertNotNull(mServiceManager);
		return mServiceManager;
	}
	
	/**
	 * Each setup method asserts its params are still null, so calling it twice throws. Because
	 * GameLevelDataParams extends RuntimeConfigParams, this domain and timeout also configure the
	 * RuntimeConfig that start builds alongside the game level data.
	 */
	public void setupGameLevelData(String domain, String localBaseDir, long timeout){
		Assert.assertNull(mGameLevelDataParams);
		
		mGameLevelDataParams = new GameLevelDataParams();
		mGameLevelDataParams.domain = domain;
		mGameLevelDataParams.localBaseDir = localBaseDir;
		mGameLevelDataParams.timeout = timeout;
	}
	
	/**
	 * Used only when setupGameLevelData was not called: with setupRuntimeConfig("b", 3000) and
	 * setupGameLevelData("a", dir, 5000), start connects RuntimeConfig to "a" with timeout 5000
	 * and ignores these values.
	 */
	public void setupRuntimeConfig(String domain, long timeout){
		Assert.assertNull(mRuntimeConfigParams);
		
		mRuntimeConfigParams = new RuntimeConfigParams();
		mRuntimeConfigParams.domain = domain;
		mRuntimeConfigParams.timeout = timeout;
	}
	
	/**
	 * The delegate goes to the popups manager constructor and the locations list to its
	 * initLocations call; the list reference is stored, so its contents at start time are what the
	 * manager receives.
	 */
	public void setupAppShelfService(String domain, List<String> locations, PopupsMgrDelegate popupMgrDelegate){
		Assert.assertNull(mAppShelfParams);
		
		mAppShelfParams = new AppShelfParams();
		mAppShelfParams.domain = domain;
		mAppShelfParams.delegate = popupMgrDelegate;
		mAppShelfParams.locations = locations;
	}
	
	/**
	 * Starts an empty image list for addSplashImage to fill; the delegate and orientation are
	 * passed to the splash constructor.
	 */
	public void setupSplash(StartupDelegate delegate, String orientation){
		Assert.assertNull(mSplashParams);
		
		mSplashParams = new SplashParams();
		mSplashParams.delegate = delegate;
		mSplashParams.orientation = orientation;
		mSplashParams.splashScreens = new ArrayList<Pair<String, Long>>();
	}
	
	/**
	 * Must follow setupSplash or the assertion fails. Images keep call order:
	 * addSplashImage("a.png", 2000) appends the pair ("a.png", 2000L).
	 */
	public void addSplashImage(String imagePath, long timeInms){
		Assert.assertNotNull(mSplashParams);
		
		mSplashParams.splashScreens.add(new Pair<String, Long>(imagePath, timeInms));
	}
	
	/**
	 * Replaces the current Analytics instance; callers holding an earlier getAnalytics result keep
	 * the old one.
	 */
	public void initializeAnalyticsWithDelegate(AnalyticsDelegate delegate){
		mAnalytics = new Analytics(delegate);
	}
	
	/**
	 * Forwards only to services already built, so before start, or for services not set up,
	 * nothing happens. GlobalParams keeps the language passed to setup, and services created by
	 * start still receive that value.
	 */
	public void setLanguage(String language){
		if(mAppShelfService != null){
			mAppShelfService.setLanguage(language);
		}
		if(mGameLevelData != null){
			mGameLevelData.setLanguage(language);
		}
	}
	
	/**
	 * Builds the configured services in a fixed order and returns false if any step throws an
	 * Exception; services built before the failing step stay in their fields, later ones stay
	 * null.
	 */
	public boolean start(){
		boolean result = true;
		Assert.assertFalse(mWired);
		mWired = true;

		// Created first because the service constructors below receive it.
		mAppLifeCycleMgr = new AppLifeCycleMgr();
		
		// The logger writes under the app's cache directory and is registered with the life cycle
		// manager like the services.
		mLogger = new PublishingSDKAppLogger(mGlobalParams.appInfo.getCacheDir());
		mAppLifeCycleMgr.register(mLogger);
		
		try{
			// The splash is built first but shown only after the other services exist.
			if(mSplashParams != null){
				Log.d(TAG, "create and initialize Splash object");
				createSplash();
			}
			// Game level data settings take precedence and also feed createRuntimeConfig, so
			// RuntimeConfigParams are used only in the else branch.
			if(mGameLevelDataParams != null){
				Log.d(TAG, "create and initialize GameLevelData and RuntimeConfig objects");
				createRuntimeConfig(mGameLevelDataParams);
				initializeGameLevelData();
			}else if(mRuntimeConfigParams != null){
				Log.d(TAG, "create and initialize RuntimeConfig object");
				createRuntimeConfig(mRuntimeConfigParams);
			}
			// Order matters: the app shelf service constructor receives mPopupsMgr, and the wiring
			// step needs both objects.
			if(mAppShelfParams != null){
				Log.d(TAG, "create and initialize PopupMgr and AppShelfService objects");
				createPopupsMgr();
				createAppShelfService();
				wireAppshelfServiceWithPopupsMgr();
			}
			// Reached only if createSplash succeeded, since an exception from it jumps straight to
			// the catch.
			if(mSplashParams != null){
				Log.d(TAG, "show Splash object");
				showSplash();
			}
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	/**
	 * These getters return null until start builds the matching service, and stay null for
	 * services not set up or whose creation failed.
	 */
	public RuntimeConfig getRuntimeConfig() {
		return mRuntimeConfig;
	}
	
	public AppShelfService getAppShelfService(){
		return mAppShelfService;
	}
	
	public AppLifeCycleMgr getAppLifeCycleMgr(){
		return mAppLifeCycleMgr;
	}
	
	public PopupsMgr getPopupsMgr(){
		return mPopupsMgr;
	}
	
	public Analytics getAnalytics(){
		return mAnalytics;
	}
	
	public GameLevelData getGameLevelData(){
		return mGameLevelData;
	}
	
	public PublishingSDKAppLogger getLogger(){
		return mLogger;
	}
	
	public Splash getSplash(){
		return mSplash;
	}
	
	/**
	 * Loads the splash implementation by name, constructs it with the activity, life cycle
	 * manager, delegate and orientation, passes the collected image list to setSplashScreens, then
	 * stores it in mSplash. Each reflection step logs its exception type and rethrows.
	 */
	private void createSplash () throws Exception{
		final String className = "com.privotec.publishingsdk.splash.SplashImpl";
		Class<?> splashClass = null;
		try{
			// Throws ClassNotFoundException when the splash module is not on the classpath; the
			// log line names the jar to check.
			splashClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			// The log prefix is a method name read from the current thread's stack trace.
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file splash.jar included in the project?");
			throw e;
		}
		
		Constructor<?> splashConstructor;
		try {
			Class<?>[] parameterTypes = new Class[] { Activity.class, AppLifeCycleMgr.class, StartupDelegate.class, String.class };
			// getDeclaredConstructor finds a constructor of any visibility with exactly these
			// parameter types in this order, and setAccessible lets a non-public one be called.
			splashConstructor = splashClass.getDeclaredConstructor(parameterTypes);
			splashConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		}
		Object splash;
		try {
			Object[] args = new Object[] { mGlobalParams.activity, mAppLifeCycleMgr, mSplashParams.delegate, mSplashParams.orientation };
			// An InvocationTargetException here wraps an exception thrown inside the splash
			// constructor itself.
			splash = splashConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		}
		
		Method setSplashScreensMethod ;
		try {
			Class<?>[] parameterTypes = new Class[] { List.class };
			// Looked up on the implementation class rather than the Splash interface, so a
			// non-public method is also found.
			setSplashScreensMethod = splashClass.getDeclaredMethod("setSplashScreens", parameterTypes);
			setSplashScreensMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		try {
			setSplashScreensMethod.invoke(splash, mSplashParams.splashScreens);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		// The cast throws ClassCastException, which start catches, if the implementation does not
		// implement Splash.
		mSplash = (Splash) splash;

	}
	
	/**
	 * Loads the class again and invokes its no-argument show method on mSplash, so createSplash
	 * must have set mSplash first.
	 */
	private void showSplash () throws Exception{
		final String className = "com.privotec.publishingsdk.splash.SplashImpl";
		Class<?> splashClass = null;
		try{
			splashClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file splash.jar included in the project?");
			throw e;
		}
		
		Method splashShowMethod ;
		try {
			splashShowMethod = splashClass.getDeclaredMethod("show");
			splashShowMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		
		try {
			splashShowMethod.invoke(mSplash);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}

	}
	
	/**
	 * Constructs the app shelf implementation with the life cycle manager, store, app shelf
	 * domain, language, app info and mPopupsMgr, so createPopupsMgr must run first.
	 */
	private void createAppShelfService() throws Exception{
		final String className = "com.privotec.publishingsdk.monetization.appshelf.AppShelfServiceImpl";
		Class<?> appShelfServiceClass = null;
		try{
			appShelfServiceClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file monetization.jar included in the project?");
			throw e;
		}
		
		Constructor<?> appShelfServiceConstructor;
		try {
			Class<?>[] parameterTypes = new Class[] { AppLifeCycleMgr.class, String.class, String.class, String.class, PublishingSDKAppInfo.class, PopupsInternalDelegate.class };
			appShelfServiceConstructor = appShelfServiceClass.getDeclaredConstructor(parameterTypes);
			appShelfServiceConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		}
		Object appShelfService;
		try {
			// mPopupsMgr fills a PopupsInternalDelegate parameter, so the popups implementation
			// must also implement that interface or newInstance throws IllegalArgumentException.
			Object[] args = new Object[] { mAppLifeCycleMgr, mGlobalParams.store, mAppShelfParams.domain, mGlobalParams.language, mGlobalParams.appInfo, this.mPopupsMgr };
			appShelfService = appShelfServiceConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		}
		
		mAppShelfService = (AppShelfService) appShelfService;
	}
	
	/**
	 * Constructs the popups implementation with the life cycle manager and the delegate recorded
	 * by setupAppShelfService.
	 */
	private void createPopupsMgr() throws Exception{
		final String className = "com.privotec.publishingsdk.monetization.popupsmgr.PopupsMgrImpl";
		Class<?> popupMgrClass = null;
		try{
			popupMgrClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file monetization.jar included in the project?");
			throw e;
		}
		
		Constructor<?> popupMgrConstructor;
		try {
			Class<?>[] parameterTypes = new Class[] { AppLifeCycleMgr.class, PopupsMgrDelegate.class };
			popupMgrConstructor = popupMgrClass.getDeclaredConstructor(parameterTypes);
			popupMgrConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		}
		Object popupMgr;
		try {
			Object[] args = new Object[] { mAppLifeCycleMgr, mAppShelfParams.delegate };
			popupMgr = popupMgrConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		}
		
		mPopupsMgr = (PopupsMgr) popupMgr;
	}
	
	/**
	 * Links the two objects once both exist: setAppshelfService hands the app shelf service to the
	 * popups manager, then initLocations passes the locations list from setupAppShelfService.
	 */
	private void wireAppshelfServiceWithPopupsMgr() throws Exception{
		final String className = "com.privotec.publishingsdk.monetization.popupsmgr.PopupsMgrImpl";
		Class<?> popupMgrClass = null;
		try{
			popupMgrClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file monetization.jar included in the project?");
			throw e;
		}
		
		Method setAppshelfServiceMethod ;
		try {
			Class<?>[] parameterTypes = new Class[] { AppShelfService.class };
			setAppshelfServiceMethod = popupMgrClass.getDeclaredMethod("setAppshelfService", parameterTypes);
			setAppshelfServiceMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		try {
			setAppshelfServiceMethod.invoke(mPopupsMgr, mAppShelfService);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		Method initLocationsMethod ;
		try {
			Class<?>[] parameterTypes = new Class[] {  List.class };
			initLocationsMethod = popupMgrClass.getDeclaredMethod("initLocations", parameterTypes);
			initLocationsMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		try {
			initLocationsMethod.invoke(mPopupsMgr, mAppShelfParams.locations);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Takes either params type, constructs the runtime config with the life cycle manager, then
	 * calls initialize with an HttpConnector for the domain, the store, app info and timeout
	 * before storing it in mRuntimeConfig.
	 */
	private void createRuntimeConfig(RuntimeConfigParams params) throws Exception{
		final String className = "com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl";
		Class<?> runtimeConfigClass = null;
		try{
			runtimeConfigClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file runtimeconfig.jar included in the project?");
			throw e;
		}
		
		Constructor<?> runtimeConfigConstructor;
		try {
			Class<?>[] parameterTypes = new Class[] { AppLifeCycleMgr.class };
			runtimeConfigConstructor = runtimeConfigClass.getDeclaredConstructor(parameterTypes);
			runtimeConfigConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		}
		Object runtimeConfig;
		try {
			Object[] args = new Object[] { mAppLifeCycleMgr };
			runtimeConfig = runtimeConfigConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		}
		
		Method initializeMethod;
		try {
			// Long.TYPE matches a primitive long parameter; invoke unboxes the boxed timeout
			// placed in the argument array.
			Class<?>[] parameterTypes = new Class[] { Connector.class, String.class, PublishingSDKAppInfo.class, Long.TYPE };
			initializeMethod = runtimeConfigClass.getDeclaredMethod("initialize", parameterTypes);
			initializeMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		try {
			// A new HttpConnector is built on each call, for the domain of whichever params object
			// was passed.
			Object[] args = new Object[] { new HttpConnector(params.domain), mGlobalParams.store, mGlobalParams.appInfo, params.timeout };
			initializeMethod.invoke(runtimeConfig, args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		mRuntimeConfig = (RuntimeConfig) runtimeConfig;
	}
	
	/**
	 * Constructs the game level data with the activity as its Context, then calls init with the
	 * language given to setup and the local base directory.
	 */
	private void initializeGameLevelData() throws Exception{
		final String gameLevelDataName = "com.privotec.publishingsdk.gld.GameLevelDataImpl";
		Class<?> gameLevelDataClass = null;
		try{
			gameLevelDataClass = Class.forName(gameLevelDataName);
		}catch(ClassNotFoundException e){
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage()+". is the file gameleveldata.jar included in the project?");
			throw e;
		}
		
		Constructor<?> gameLevelDataConstructor;
		try {
			Class<?>[] parameterTypes = new Class[] { Context.class };
			gameLevelDataConstructor = gameLevelDataClass.getDeclaredConstructor(parameterTypes);
			gameLevelDataConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		}
		Object gameLevelData;
		try {
			Object[] args = new Object[] { mGlobalParams.activity };
			gameLevelData = gameLevelDataConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		}
		
		Method initMethod;
		try {
			Class<?>[] parameterTypes = new Class[] { String.class, String.class };
			// getMethod finds only public methods, including inherited ones, so init must be
			// public; no setAccessible call is made here.
			initMethod = gameLevelDataClass.getMethod("init", parameterTypes);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		try {
			Object[] args = new Object[] { mGlobalParams.language, mGameLevelDataParams.localBaseDir };
			initMethod.invoke(gameLevelData, args);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		mGameLevelData = (GameLevelData) gameLevelData;
	}
	
	/**
	 * appInfo is derived from the activity at construction; start takes the logger's cache
	 * directory from it.
	 */
	protected class GlobalParams{
		private String store;
		private String language;
		private Activity activity;
		public PublishingSDKAppInfo appInfo;
		
		public GlobalParams(String store, String language, Activity activity){
			this.store = store;
			this.language = language;
			this.activity = activity;
			appInfo = new PublishingSDKAppInfo(activity);
		}
	}
	
	private class RuntimeConfigParams{
		protected String domain;
		protected long timeout;
	}
	
	/**
	 * Inherits domain and timeout, which lets createRuntimeConfig accept either params type.
	 */
	private class GameLevelDataParams extends RuntimeConfigParams{
		private String localBaseDir;
	}
	
	private class AppShelfParams{
		private String domain;
		private PopupsMgrDelegate delegate;
		private List<String> locations;
	}
	
	/**
	 * splashScreens pairs each image path with its time in milliseconds, in the order
	 * addSplashImage was called.
	 */
	private class SplashParams{
		StartupDelegate delegate;
		String orientation;
		List<Pair<String, Long>> splashScreens;
	}
}
