/*
 * Exposes static methods of a class to page script. The constructor groups the class's public
 * static methods whose first parameter is a WebView by name, and builds a script defining one JS
 * function per name. onProgressChanged runs that script as the page loads. Each JS call then goes
 * through prompt to onJsPrompt, which hands it to call; arguments are converted by convert and the
 * result is wrapped by reply. mIsInjected is state shared between progress reports.
 */
package com.cmcc.nqweather.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cmcc.nqweather.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页调用本地方法的桥：页面加载时向网页注入名为 injectedName 的 JS 对象，
 * 对象上每个方法对应 injectedCls 中第一个参数为 WebView 的公有静态方法（JS 调用时不传 WebView）。
 * JS 调用经 prompt() 把 {"bridge":名称,"method":方法名,"args":[参数...]} 传到 onJsPrompt，
 * 这里找到同名、参数个数相同的方法，转换参数后调用，并把 {"code":200,"result":返回值} 交回 JS
 * （找不到方法为 404，方法出错为 500，JS 端抛出异常）。
 */
public class InjectedChromeClient extends WebChromeClient {
	private static final String TAG = "InjectedChromeClient";

	public static final int CODE_OK = 200;
	public static final int CODE_NOT_FOUND = 404;
	public static final int CODE_ERROR = 500;

	private final String mInjectedName;
	/**
	 * Overloads keep the order returned by getMethods, and call tries them in that order.
	 */
	private final Map<String, List<Method>> mMethods = new LinkedHashMap<String, List<Method>>();
	private final String mInjectScript;
	private boolean mIsInjected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		mInjectedName = injectedName;
		for (Method method : injectedCls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
				List<Method> list = mMethods.get(method.getName());
				if (list == null) {
					list = new ArrayList<Method>();
					mMethods.put(method.getName(), list);
				}
				list.add(method);
			}
		}
		mInjectScript = buildScript();
	}

	/** 注入网页的 JS：定义 window.<injectedName>，每个方法经 prompt 调到本地 */
	private String buildScript() {
		String name = JSONObject.quote(mInjectedName);
		StringBuilder js = new StringBuilder();
		js.append("(function(){");
		// The __injected marker makes a second run of the script on the same page do nothing.
		js.append("if(window[").append(name).append("]&&window[").append(name).append("].__injected){return;}");
		js.append("var bridge={__injected:true};");
		js.append("function call(method,args){");
		// Copies the arguments object into a plain array, turning undefined into null, before it
		// is serialized.
		js.append("var list=[];for(var i=0;i<args.length;i++){list.push(args[i]===undefined?null:args[i]);}");
		js.append("var ret=JSON.parse(prompt(JSON.stringify({bridge:").append(name).append(",method:method,args:list})));");
		// Any code other than 200 makes the JS function throw, with the result as the message.
		js.append("if(ret.code!=").append(CODE_OK).append("){throw new Error(ret.result);}");
		js.append("return ret.result;}");
		for (String method : mMethods.keySet()) {
			String m = JSONObject.quote(method);
			js.append("bridge[").append(m).append("]=function(){return call(").append(m).append(",arguments);};");
		}
		js.append("window[").append(name).append("]=bridge;");
		js.append("})();");
		return js.toString();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 新页面开始加载时重新注入；页面加载完时再注入一次（已注入过的页面 JS 自己跳过）
		if (newProgress <= 25) {
			mIsInjected = false;
		} else if (!mIsInjected || newProgress == 100) {
			view.loadUrl("javascript:" + mInjectScript);
			mIsInjected = true;
			LogUtil.d(TAG, mInjectedName + " injected at " + newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		JSONObject call = null;
		try {
			// Only text starting with a brace is parsed; parse failures fall through to the
			// default prompt handling below.
			if (message != null && message.startsWith("{")) {
				call = new JSONObject(message);
			}
		} catch (Exception e) {
			call = null;
		}
		if (call == null || !mInjectedName.equals(call.optString("bridge"))) {
			// 不是本桥的调用，按普通 prompt 处理
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		// The JSON reply becomes the return value of prompt() in the page.
		result.confirm(call(view, call.optString("method"), call.optJSONArray("args")));
		return true;
	}

	/** 调用一个方法，返回交给 JS 的 JSON 文本 */
	private String call(WebView view, String name, JSONArray args) {
		int count = args == null ? 0 : args.length();
		List<Method> candidates = mMethods.get(name);
		if (candidates != null) {
			for (Method method : candidates) {
				Class<?>[] types = method.getParameterTypes();
				// Each method needs one parameter more than the JS arguments because the WebView
				// comes first. For example, two JS arguments match a three-parameter method.
				if (types.length != count + 1) {
					continue;
				}
				Object[] values = new Object[types.length];
				values[0] = view;
				try {
					for (int i = 0; i < count; i++) {
						values[i + 1] = convert(args.isNull(i) ? null : args.opt(i), types[i + 1]);
					}
				} catch (IllegalArgumentException e) {
					// A conversion failure moves on to the next overload with the same name; 404
					// is returned only when none fit.
					continue;
				}
				try {
					Object ret = method.invoke(null, values);
					// Void methods reply with a null result.
					return reply(CODE_OK, method.getReturnType() == void.class ? null : ret);
				} catch (InvocationTargetException e) {
					// Reports the exception thrown inside the method rather than the reflection
					// wrapper.
					Throwable cause = e.getCause() == null ? e : e.getCause();
					LogUtil.e(TAG, name + ": " + cause);
					return reply(CODE_ERROR, String.valueOf(cause));
				} catch (Exception e) {
					LogUtil.e(TAG, name + ": " + e);
					return reply(CODE_ERROR, String.valueOf(e));
				}
			}
		}
		return reply(CODE_NOT_FOUND, "no method " + name + " with " + count + " arguments");
	}

	/** JS 的值转成参数类型；转不了时抛 IllegalArgumentException */
	private static Object convert(Object value, Class<?> type) {
		if (type == String.class) {
			return value == null ? null : String.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			// Only the exact strings true and false convert, and null passes only for the Boolean
			// wrapper.
			if (value instanceof String && ("true".equals(value) || "false".equals(value))) {
				return Boolean.valueOf((String) value);
			}
			if (value == null && type == Boolean.class) {
				return null;
			}
			throw new IllegalArgumentException("not a boolean: " + value);
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			Double number;
			if (value instanceof Number) {
				// Numbers go through double and are then narrowed. For example, 3.7 or "3.7" for
				// an int parameter gives 3. Null is accepted only for wrapper types.
				number = ((Number) value).doubleValue();
			} else if (value instanceof String) {
				try {
					number = Double.valueOf(((String) value).trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("not a number: " + value);
				}
			} else if (value == null && !type.isPrimitive()) {
				return null;
			} else {
				throw new IllegalArgumentException("not a number: " + value);
			}
			if (type == int.class || type == Integer.class) {
				return number.intValue();
			}
			if (type == long.class || type == Long.class) {
				return number.longValue();
			}
			if (type == float.class || type == Float.class) {
				return number.floatValue();
			}
			if (type == double.class || type == Double.class) {
				return number;
			}
			// Other numeric types, such as short, byte or char, are rejected here.
			throw new IllegalArgumentException("unsupported type " + type);
		}
		// Any other parameter type accepts null or an argument already of that type, for example a
		// JSONObject parsed from the call.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		throw new IllegalArgumentException("cannot pass " + value + " as " + type);
	}

	private static String reply(int code, Object result) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			// JSONObject.NULL keeps the result key in the reply even when there is no value.
			json.put("result", result == null ? JSONObject.NULL : result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
