// Stand-in for simple-android-bridge's Bridge (not served here): offers each added interface to the
// WebView's JavaScript as window[<interface name>], with one function per @NativeCall method. A
// FULL_SYNC function returns the method's answer, a FULL_PROMISE one a Promise that its answer
// settles; arguments and answers travel as JSON through the JavaScript interface "_<name>".
package de.andycandy.android.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bridge {

    private final WebView webView;
    private final String channel;
    private final Map<String, DefaultJSInterface> interfaces = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public Bridge(Context context, WebView webView, String name) {
        this.webView = webView;
        this.channel = "_" + name;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Channel(), channel);
    }

    public void addJSInterface(DefaultJSInterface jsInterface) {
        interfaces.put(jsInterface.getName(), jsInterface);
    }

    /** Defines the interfaces in the page that is loading; called as each page starts. */
    public void init() {
        StringBuilder js = new StringBuilder("(function(){var ch=window['").append(channel).append("'],calls={},next=0;")
                .append("window['").append(channel).append("Answer']=function(id,error,value){var c=calls[id];delete calls[id];")
                .append("if(error===null)c[0](value);else c[1](new Error(error));};")
                .append("function sync(i,m){return function(){var r=JSON.parse(ch.callSync(i,m,JSON.stringify([].slice.call(arguments))));")
                .append("if('error' in r)throw new Error(r.error);return r.value;};}")
                .append("function promise(i,m){return function(){var a=JSON.stringify([].slice.call(arguments));")
                .append("return new Promise(function(resolve,reject){var id=++next;calls[id]=[resolve,reject];ch.callAsync(i,m,a,id);});};}");
        for (Map.Entry<String, DefaultJSInterface> entry : interfaces.entrySet()) {
            String name = gson.toJson(entry.getKey());
            js.append("window[").append(name).append("]={");
            for (Method method : entry.getValue().getClass().getMethods()) {
                NativeCall call = method.getAnnotation(NativeCall.class);
                if (call == null) continue;
                String methodName = gson.toJson(method.getName());
                js.append(methodName).append(':').append(call.value() == CallType.FULL_SYNC ? "sync(" : "promise(")
                        .append(name).append(',').append(methodName).append("),");
            }
            js.append("};");
        }
        webView.evaluateJavascript(js.append("})();").toString(), null);
    }

    private Object invoke(String jsInterface, String name, String args) throws Throwable {
        DefaultJSInterface target = interfaces.get(jsInterface);
        JsonArray values = JsonParser.parseString(args).getAsJsonArray();
        for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(NativeCall.class) == null
                    || method.getParameterTypes().length != values.size()) continue;
            Object[] params = new Object[values.size()];
            for (int i = 0; i < params.length; i++) {
                params[i] = gson.fromJson(values.get(i), method.getGenericParameterTypes()[i]);
            }
            try {
                return method.invoke(target, params);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        throw new NoSuchMethodException(jsInterface + "." + name);
    }

    private void answer(int id, Object value, Throwable error) {
        String js = "window['" + channel + "Answer'](" + id + ","
                + (error == null ? "null" : gson.toJson(String.valueOf(error.getMessage()))) + "," + gson.toJson(value) + ")";
        new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(js, null));
    }

    /** The native side that the page's functions call, on the WebView's JavaScript thread. */
    private final class Channel {

        @JavascriptInterface
        public String callSync(String jsInterface, String method, String args) {
            JsonObject answer = new JsonObject();
            try {
                answer.add("value", gson.toJsonTree(invoke(jsInterface, method, args)));
            } catch (Throwable t) {
                answer.addProperty("error", String.valueOf(t.getMessage()));
            }
            return answer.toString();
        }

        @JavascriptInterface
        public void callAsync(String jsInterface, String method, String args, int id) {
            try {
                ((Promise<?>) invoke(jsInterface, method, args)).setListener((value, error) -> answer(id, value, error));
            } catch (Throwable t) {
                answer(id, null, t);
            }
        }
    }
}
