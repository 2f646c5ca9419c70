package obrinia.witcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ComponentCaller;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Robolectric's part for LocalActivityManager on SDK 35: ActivityThread.performLaunchActivity
 * needs ActivityThread's mSystemContext and a package manager that answers
 * getSdkSandboxPackageName; and Robolectric's getParent() answers only what its shadow was told,
 * so each child is told the parent that LocalActivityManager gave it; and Robolectric drops the
 * child's id from a result that a child asked for, so childResult hands it on as the system does.
 */
final class Host {
	private Host() {}

	static void allowChildActivities() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Context base = app.getBaseContext();
		setField(ActivityThread.class, ActivityThread.currentActivityThread(), "mSystemContext", base);
		PackageManager pm = base.getPackageManager();
		Object original = getField(pm.getClass(), pm, "mPM");
		if (Proxy.getInvocationHandler(original) instanceof SandboxAnswer) return;
		setField(pm.getClass(), pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class<?>[] {IPackageManager.class}, new SandboxAnswer(original)));
		app.registerActivityLifecycleCallbacks(new ParentForShadow());
	}

	/** Delivers a result to the child of a group that asked for it, as the system does. */
	static void childResult(Activity group, Activity child, int resultCode, Intent data) throws Exception {
		Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class,
				int.class, int.class, Intent.class, ComponentCaller.class, String.class);
		dispatch.setAccessible(true);
		dispatch.invoke(group, getField(Activity.class, child, "mEmbeddedID"),
				shadowOf(group).getNextStartedActivityForResult().requestCode, resultCode, data, null, "result");
	}

	private static final class ParentForShadow implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			try {
				Activity parent = (Activity) getField(Activity.class, activity, "mParent");
				if (parent != null) ((ShadowActivity) Shadow.extract(activity)).setParent(parent);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityResumed(Activity activity) {}
		@Override public void onActivityPaused(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		@Override public void onActivityDestroyed(Activity activity) {}
	}

	/** Answers getSdkSandboxPackageName and hands every other call to the original. */
	private static final class SandboxAnswer implements InvocationHandler {
		private final Object original;

		SandboxAnswer(Object original) {
			this.original = original;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("getSdkSandboxPackageName")) return "com.android.sdksandbox";
			try {
				return method.invoke(original, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object getField(Class<?> type, Object target, String name) throws Exception {
		return field(type, name).get(target);
	}

	private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
		field(type, name).set(target, value);
	}
}
