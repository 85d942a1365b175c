// Stands in for DSBridge-Android's DWebView (wendu.dsbridge, not served): a WebView whose page calls
// the app's JavaScript objects through window._dsbridge (sync methods return, async ones answer
// through a CompletionHandler), and whose app calls page handlers with callHandler. Only what the
// app calls.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    /** What a page handler answers to callHandler. */
    public interface OnReturnValue<T> {
        void onValue(T retValue);
    }

    private final Map<String, Object> javaScriptObjects = new HashMap<>();
    private final Map<Integer, OnReturnValue> returnHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callId = 0;
    private boolean alertBlock = true;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** With true, the page's alert/confirm/prompt no longer wait on a native dialog. */
    public void disableJavascriptDialogBlock(boolean disable) {
        // In this stub nothing reads alertBlock and no WebChromeClient is installed, so the
        // argument changes nothing, whereas DSBridge's DWebView uses this flag in its own
        // WebChromeClient to decide whether alert, confirm and prompt wait.
        alertBlock = !disable;
    }

    /** Methods of object become callable from the page as "namespace.method" (or "method"). */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's handler named method with args; its answer comes to handler. */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = ++callId;
        if (handler != null) {
            returnHandlers.put(id, handler);
        }
        org.json.JSONArray array = new org.json.JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        String message;
        try {
            message = new JSONObject().put("method", method).put("callbackId", id)
                    .put("data", array.toString()).toString();
        } catch (Exception e) {
            return;
        }
        final String script = "window._handleMessageFromNative&&window._handleMessageFromNative(" + message + ")";
        // This stub evaluates the script at once, and the && guard silently drops a call made
        // before the page's bridge script defines _handleMessageFromNative, whereas DSBridge
        // queues such calls until the page reports it is ready.
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private class Bridge {
        /** The page's call of an app method: args is {"data": ..., "_dscbstub": callback name}. */
        @JavascriptInterface
        public String call(String methodName, String args) {
            JSONObject result = new JSONObject();
            try {
                String namespace = "";
                int dot = methodName.lastIndexOf('.');
                if (dot > 0) {
                    namespace = methodName.substring(0, dot);
                    methodName = methodName.substring(dot + 1);
                }
                Object target = javaScriptObjects.get(namespace);
                result.put("code", -1);
                if (target == null) {
                    return result.toString();
                }
                JSONObject argObject = new JSONObject(args);
                Object data = argObject.opt("data");
                final String callback = argObject.optString("_dscbstub", null);
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(methodName) || method.getAnnotation(JavascriptInterface.class) == null) {
                        continue;
                    }
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        method.invoke(target, data, (CompletionHandler<Object>) value -> answer(callback, value));
                        result.put("code", 0);
                        return result.toString();
                    } else if (types.length == 1) {
                        Object ret = method.invoke(target, data);
                        result.put("code", 0).put("data", ret);
                        return result.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        /** The page's answer to a callHandler call. */
        @JavascriptInterface
        public void returnValue(String json) {
            try {
                JSONObject object = new JSONObject(json);
                OnReturnValue handler = returnHandlers.remove(object.getInt("id"));
                if (handler != null) {
                    final Object data = object.opt("data");
                    mainHandler.post(() -> handler.onValue(data == null ? null : data.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(String callback, Object value) {
        if (callback == null) {
            return;
        }
        try {
            String json = new JSONObject().put("code", 0).put("data", value).toString();
            final String script = callback + "(" + json + ".data);delete window." + callback;
            mainHandler.post(() -> evaluateJavascript(script, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
