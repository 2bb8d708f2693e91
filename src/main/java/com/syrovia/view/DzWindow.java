/*
 * Lists the app's window roots by reading the window manager's private fields through reflection.
 * Each root is wrapped in a ViewInfo holding its view, context, owning activity, title and
 * visibility flag. Every lookup calls getViewInfos afresh, so results match the windows at call
 * time. The finders then filter that list by class, simple name, title or visibility and pick an
 * entry by scanning from one end. A reflection failure yields a null list, which the finders turn
 * into null, or zero for counts.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzLog;
import com.syrovia.common.Reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class DzWindow {
	public static final DzLog Log = DzLog.getLogger("DzWindow");

	/**
	 * Gets the process-wide window manager singleton: WindowManagerGlobal.getInstance() when that
	 * class exists, otherwise WindowManagerImpl.getDefault(). Both are static methods invoked with
	 * a null receiver, and every failure is logged and returns null.
	 */
	protected static Object getWindowManager() { // WindowManagerGlobal
		Object result = null;

		Class<?> WindowManagerGlobal = null;
		try {
			WindowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
			Log.info("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
		} catch (ClassNotFoundException e) {
			Log.info("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
			WindowManagerGlobal = null;
		}

		if (WindowManagerGlobal != null) {
			Method getInstance = Reflect.findMethod(WindowManagerGlobal, "getInstance", null);
			if (getInstance == null) {
				Log.error("DzWindow.getWindowManager() failed for getInstance failed.");
				return null;
			}
			try {
				result = getInstance.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
				return null;
			}
		} else {
			Class<?> WindowManagerImpl;
			try {
				WindowManagerImpl = Class.forName("android.view.WindowManagerImpl");
			} catch (ClassNotFoundException e) {
				Log.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
				return null;
			}

			Method getDefault = Reflect.findMethod(WindowManagerImpl, "getDefault", null);
			if (getDefault == null) {
				Log.error("DzWindow.getWindowManager() failed for getDefault failed.");
				return null;
			}

			try {
				result = getDefault.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
				return null;
			}
		}

		if (result == null) {
			Log.error("DzWindow.getWindowManager() failed for return value is null.");
		}

		return result;
	}

	/**
	 * Returns null when the window manager cannot be obtained or when any throwable escapes the
	 * loop below.
	 */
	public static ArrayList<ViewInfo> getViewInfos() {
		try {
			Object windowManager = getWindowManager();
			if (windowManager == null) {
				return null;
			}
			final ArrayList<ViewInfo> result = new ArrayList<ViewInfo>();
			// The private mRoots field is handled either as an Iterable or as an Object array. Any
			// other type raises ClassCastException, which is caught below and gives null, while a
			// null field gives an empty list.
			Object views = Reflect.getField(windowManager, "mRoots");
			if (views != null) {
				if (views instanceof Iterable<?>) { // Transform by Enumeration.
					for (Object root : (Iterable<?>) views) {
						// A root that cannot be wrapped is logged and skipped, so the list may be
						// shorter than mRoots.
						try {
							result.add(new ViewInfo(root));
						} catch (Throwable t) {
							Log.info("DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				} else { // Transform by for array.
					for (Object root : (Object[]) views) {
						try {
							result.add(new ViewInfo(root));
						} catch (Throwable t) {
							Log.info("DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				}
			}

			return result;
		} catch (ClassCastException e) {
			Log.warn("DzWindow.getViewInfos() failed for %s", e.toString());
			return null;
		} catch (Throwable t) {
			Log.warn("DzWindow.getViewInfos() failed for %s", t.toString());
			return null;
		}
	}

	/**
	 * All counts every root, Valid counts only roots with an activity, and Visible counts only
	 * roots with an activity whose mAppVisible flag is set.
	 */
	public static enum ViewInfoType {
		All, Valid, Visible,
	}

	public static class ViewInfo {
		public final Object mRoot;
		public final View mView;
		public final Context mContext;
		public final Activity mActivity;
		public final CharSequence mTitle;
		public final boolean mAppVisible;

		/**
		 * Reads mAppVisible and mView from the root by reflection. The context comes from the
		 * first child when the root view is a ViewGroup that has one, and from the root view
		 * otherwise. mActivity is set only when that context is itself an Activity, so a wrapped
		 * context leaves both activity and title null. A null view throws here, and getViewInfos
		 * catches it.
		 */
		public ViewInfo(Object root) {
			mRoot = root;
			mAppVisible = Reflect.getBooleanField(mRoot, "mAppVisible");
			View view = (View) Reflect.getField(mRoot, "mView");
			mView = view;
			View context = view;
			if (mView instanceof ViewGroup) {
				context = ((ViewGroup) mView).getChildAt(0);
				if (context == null) {
					context = view;
				}
			}
			mContext = context.getContext();
			mActivity = (mContext instanceof Activity) ? (Activity) mContext : null;
			mTitle = mActivity != null ? mActivity.getTitle() : null;
		}

		public int getTaskId() {
			// Zero stands for no activity.
			return mActivity != null ? mActivity.getTaskId() : 0;
		}

		@Override
		public String toString() {
			return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]", //
					mContext != null ? mContext.getClass().getSimpleName() : null, //
					getTaskId(), //
					mTitle, //
					mAppVisible);
		}
	}

	/**
	 * Counts visible activity windows by default.
	 */
	public static int getViewCount() {
		return getViewCount(ViewInfoType.Visible);
	}

	/**
	 * Example: roots [dialog without activity, hidden activity, visible activity] give 3 for All,
	 * 2 for Valid and 1 for Visible.
	 */
	public static int getViewCount(ViewInfoType type) {
		ArrayList<ViewInfo> views = getViewInfos();
		if (views == null) {
			return 0;
		}
		int result = 0;
		for (ViewInfo info : views) {
			switch (type) {
				case Valid:
					if (info.mActivity == null) {
						continue;
					}
					break;
				case Visible:
					if (info.mActivity == null || !info.mAppVisible) {
						continue;
					}
					break;
				case All:
					break;
			}
			++result;
		}
		return result;
	}

	public static ArrayList<ViewInfo> getViewInfos(Class<?> activityClass) {
		if (activityClass == null) {
			return null;
		}
		ArrayList<ViewInfo> views = getViewInfos();
		if (views == null) {
			return null;
		}
		final ArrayList<ViewInfo> result = new ArrayList<ViewInfo>();
		for (ViewInfo info : views) {
			// Matches the exact runtime class, so subclasses of activityClass are left out.
			if (info.mActivity != null && info.mActivity.getClass() == activityClass) {
				result.add(info);
			}
		}
		return result;
	}

	public static ArrayList<ViewInfo> getViewInfos(String activityName) {
		if (TextUtils.isEmpty(activityName)) {
			return null;
		}
		// A dot marks a fully qualified name, which is resolved to a class and matched exactly. A
		// bare name is compared with each activity's simple class name, so same-named classes in
		// different packages all match.
		if (activityName.indexOf('.') >= 0) {
			try {
				return getViewInfos(Class.forName(activityName));
			} catch (ClassNotFoundException e) {
				Log.warn("DzWindow.getViewInfos(%s) failed for %s", activityName, e.toString());
				return null;
			}
		}
		ArrayList<ViewInfo> views = getViewInfos();
		if (views == null) {
			return null;
		}
		final ArrayList<ViewInfo> result = new ArrayList<ViewInfo>();
		for (ViewInfo info : views) {
			if (info.mActivity != null && activityName.equals(info.mActivity.getClass().getSimpleName())) {
				result.add(info);
			}
		}
		return result;
	}

	public static ArrayList<ViewInfo> getViewInfosByTitle(String activityTitle) {
		// An empty title returns the unfiltered list, including roots without an activity.
		// Otherwise titles are compared ignoring case.
		if (TextUtils.isEmpty(activityTitle)) {
			return getViewInfos();
		}
		ArrayList<ViewInfo> views = getViewInfos();
		if (views == null) {
			return null;
		}
		final ArrayList<ViewInfo> result = new ArrayList<ViewInfo>();
		for (ViewInfo info : views) {
			if (info.mActivity != null && info.mTitle != null && activityTitle.equalsIgnoreCase(info.mTitle.toString())) {
				result.add(info);
			}
		}
		return result;
	}

	public static ViewInfo getActiveViewInfo() { // 获取当前活跃的视图
		ViewInfo activeView = null;
		// 获取所有视图
		ArrayList<ViewInfo> views = getViewInfos();
		if (views != null && views.size() > 0) {
			// Scans from the end of the list, and the first visible activity found wins. Failing
			// that, the hidden activity nearest the end is returned. Example: [A visible, B
			// hidden] gives A, while [A hidden, B hidden] gives B.
			for (int i = views.size() - 1; i >= 0; --i) {
				ViewInfo view = views.get(i);
				if (view.mActivity != null) {
					if (view.mAppVisible) { // 当前视图可见。
						return view;
					} else if (activeView == null) {
						// 仅记录第一个不可见的视图
						activeView = view;
					}
				}
			}
		}
		// 未找到可见视图，则返回最上层的不可见视图。
		return activeView;
	}

	public static Activity getActiveActivity() { // 获取当前活跃的视图
		ViewInfo activeView = getActiveViewInfo();
		return activeView != null ? activeView.mActivity : null;
	}

	public static ViewInfo getMainViewInfo() { // 获取主界面视图（即一般为可见的最下层的对话框）
		ViewInfo activeView = null;
		// 获取所有视图
		ArrayList<ViewInfo> views = getViewInfos();
		if (views != null && views.size() > 0) {
			// Works like getActiveViewInfo but scans from the start, so the earliest visible
			// activity wins, or else the earliest hidden one. Example: [A hidden, B visible, C
			// visible] gives B.
			for (int i = 0; i < views.size(); ++i) {
				ViewInfo view = views.get(i);
				if (view.mActivity != null) {
					if (view.mAppVisible) { // 当前视图可见。
						return view;
					} else if (activeView == null) {
						// 仅记录第一个不可见的视图
						activeView = view;
					}
				}
			}
		}
		// 未找到可见视图，则返回最下层的不可见视图。
		return activeView;
	}

	public static Activity getMainActivity() { // 获取主界面视图（即一般为可见的最下层的对话框）
		ViewInfo activeView = getMainViewInfo();
		return activeView != null ? activeView.mActivity : null;
	}

	/**
	 * 回退到主界面（即结束该画面之上所有活动）
	 * 
	 * @return 回退的窗口数量
	 */
	public static int backToMainActivity() {
		int result = 0;
		// 获取所有视图
		ArrayList<ViewInfo> views = getViewInfos();
		if (views != null && views.size() > 0) {
			// The main index is chosen by the same rule as getMainViewInfo. Entries are then
			// finished from the end down to just above it, counting only those with an activity.
			// Example: main index 1 among [A, B, C, D] finishes D, then C, and returns 2. A finish
			// that throws is printed and still counted.
			int mainIndex = -1;
			// 查找主窗口
			for (int i = 0; i < views.size(); ++i) {
				ViewInfo view = views.get(i);
				if (view.mActivity != null) {
					if (view.mAppVisible) { // 当前视图可见。
						mainIndex = i;
						break;
					} else if (mainIndex < 0) {
						// 仅记录第一个不可见的视图
						mainIndex = i;
					}
				}
			}
			// 未找到窗口，直接返回。
			if (mainIndex < 0) {
				return 0;
			}
			// 结束主窗口之上的所有窗口
			for (int i = views.size() - 1; i > mainIndex; --i) {
				ViewInfo view = views.get(i);
				if (view.mActivity != null) {
					Activity activity = view.mActivity;
					try {
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * When several windows match, the last one in list order is returned, as in the name and title
	 * variants below.
	 */
	public static Activity getActivity(Class<?> activityClass) {
		ArrayList<ViewInfo> views = getViewInfos(activityClass);
		if (views != null && views.size() > 0) {
			return views.get(views.size() - 1).mActivity;
		}
		return null;
	}

	public static Activity getActivity(String activityName) {
		ArrayList<ViewInfo> views = getViewInfos(activityName);
		if (views != null && views.size() > 0) {
			return views.get(views.size() - 1).mActivity;
		}
		return null;
	}

	public static Activity getActivityByTitle(String activityTitle) {
		ArrayList<ViewInfo> views = getViewInfosByTitle(activityTitle);
		if (views != null && views.size() > 0) {
			return views.get(views.size() - 1).mActivity;
		}
		return null;
	}
}
