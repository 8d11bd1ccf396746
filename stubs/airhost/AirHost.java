// Stand-in for the Adobe AIR runtime and the game that calls the extension: the program's start.
// It runs on the Android host this project runs on (Robolectric: the manifest's Application and a
// plain game activity that the AndroidActivityWrapper stand-in hands out), starts the stand-in
// servers and points the SDK at them (sdk.server), loads the extension as AIR does (extension.xml's
// initializer, initialize, createContext, the "ANEUtils" function), then plays a script, one step
// a line:
//   call <json>            the JSON string the game passes to "ANEUtils"
//   tap <text>             clicks the shown view whose text or description is that, else a view
//                          without text by its class's simple name, a link in a text, or a list item
//   tap notification <t>   a finger on the notification titled <t>
//   type <hint> <text>     focuses the field whose hint or description is that (a field without
//                          hint by its class's simple name) and types ($sms: the last SMS code a
//                          stand-in sent)
//   back                   the back key, down and up, on the top screen
//   shot <file.png>        the top window as a picture
//   wait <ms>              lets that much time pass (the Android clock moves with it)
//   give <url> <content>   content a server holds for that URL: JSON, or a picture file
//   sim <number>           the device's SIM is ready, with that line number
//   js <name> <method> <args...>  calls a method of the shown WebView's JavaScript interface
//                          registered under that name ("" for the empty name); the last argument
//                          takes the rest of the line
// As on a device, a screen started for a result hands its result back when it finishes, the screen
// on top has window focus, and started services run. After each step it prints the status events
// the game received, the toasts, the notifications and SMS codes sent since, the top screen
// (activity and function code), the texts it shows and the page its WebView loaded.
package airhost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public class AirHost {

    /** The game's own activity, the one AIR runs in. */
    public static class GameActivity extends Activity {
    }

    /** Runs the script named by the system property airhost.script inside the Android host. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            File script = new File(System.getProperty("airhost.script"));
            AirHost host = new AirHost(System.out);
            try {
                host.start();
                for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
                    host.step(line);
                }
            } finally {
                host.stop();
            }
        }
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: AirHost <script>");
            System.exit(2);
        }
        System.setProperty("airhost.script", new File(args[0]).getAbsolutePath());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private StandInServer server;
    private FREExtension extension;
    private FREContext context;
    private FREFunction ane;
    /** Each screen started for a result: the screen that started it and the request code. */
    private final Map<Activity, Activity> openers = new IdentityHashMap<Activity, Activity>();
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<Activity, Integer>();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private Activity focused;
    private int eventsShown = 0;
    private int toastsShown = 0;
    private int smsShown = 0;
    private int serviceStarts = 0;

    public AirHost(PrintStream out) {
        this.out = out;
    }

    public StandInServer getServer() {
        return server;
    }

    /** The status events the game received so far, as "code level". */
    public List<String> events() {
        List<String> events = new ArrayList<String>();
        for (String[] event : context.getStatusEvents()) {
            events.add(event[0] + " " + event[1]);
        }
        return events;
    }

    /** Starts the servers and the game, and loads the extension as the AIR runtime does. */
    public void start() throws Exception {
        server = new StandInServer().start();
        // the device: a plain one without a SIM card
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        screens.add(game);
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(game.get());
        String xml = new String(Files.readAllBytes(new File("extension.xml").toPath()), StandardCharsets.UTF_8);
        Matcher initializer = Pattern.compile("<initializer>\\s*([\\w.]+)\\s*</initializer>").matcher(xml);
        if (!initializer.find()) {
            throw new IllegalStateException("extension.xml names no initializer");
        }
        extension = (FREExtension) Class.forName(initializer.group(1)).newInstance();
        extension.initialize();
        context = extension.createContext("");
        ane = context.getFunctions().get("ANEUtils");
        out.println("started: " + initializer.group(1) + " on " + server.getAddress());
    }

    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.DESTROYED);
        if (server != null) {
            server.stop();
        }
    }

    /** Plays one script line and prints what the game and the player see afterwards. */
    public void step(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        if ("call".equals(command)) {
            ane.call(context, new FREObject[]{FREObject.newObject(rest)});
        } else if ("tap".equals(command) && rest.startsWith("notification ")) {
            tapNotification(rest.substring("notification ".length()).trim());
        } else if ("tap".equals(command)) {
            tap(rest);
        } else if ("type".equals(command)) {
            type(rest);
        } else if ("back".equals(command)) {
            // the key goes down and up through the top window, as on a device
            Dialog dialog = liveDialog();
            Window.Callback window = dialog != null ? dialog : top();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if ("shot".equals(command)) {
            shot(new File(rest));
        } else if ("give".equals(command)) {
            give(rest);
        } else if ("wait".equals(command)) {
            settle(Long.parseLong(rest));
        } else if ("sim".equals(command)) {
            TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(telephony).setLine1Number(rest);
        } else if ("js".equals(command)) {
            js(rest);
        } else {
            throw new IllegalArgumentException("unknown step: " + line);
        }
        settle(200);
        report();
    }

    /**
     * Lets background work finish and runs what it posted, the Android clock moving with the time
     * that passes; opens the screens and runs the services that were started, closes the finished
     * screens and gives the top one window focus.
     */
    private void settle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        shadowOf(Looper.getMainLooper()).idle();
        do {
            openStarted();
            closeFinished();
            focusTop();
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
        } while (last < end);
        openStarted();
        closeFinished();
        focusTop();
    }

    private void openStarted() {
        Application application = RuntimeEnvironment.getApplication();
        // the started screens, in the order they were started (one list for the whole process)
        ShadowActivity starter = shadowOf(screens.get(0).get());
        for (ShadowActivity.IntentForResult started; (started = starter.getNextStartedActivityForResult()) != null; ) {
            starter.getNextStartedActivity();
            open(started.intent, started.requestCode);
        }
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            startService(intent);
        }
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            out.println("  (not opened: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opener = top();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            if (requestCode >= 0) {
                openers.put(screen.get(), opener);
                requestCodes.put(screen.get(), requestCode);
            }
        } catch (ClassNotFoundException e) {
            out.println("  (no such screen: " + intent.getComponent().getClassName() + ")");
        }
    }

    /** A started service is created once and handed each start, as Android does. */
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            out.println("  (not started: " + intent + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        try {
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            out.println("  (no such service: " + name + ")");
        }
    }

    /** Closes the finished screens; one started for a result hands its result to its opener. */
    private void closeFinished() {
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                screens.remove(i);
                screen.pause();
                Activity opener = openers.remove(screen.get());
                Integer requestCode = requestCodes.remove(screen.get());
                if (opener != null && !opener.isDestroyed()) {
                    shadowOf(opener).internalCallDispatchActivityResult(null, requestCode,
                            shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                }
                screen.stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The screen on top has window focus; the one it covers loses it. */
    private void focusTop() {
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        if (top.get() == focused) {
            return;
        }
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == focused) {
                screen.windowFocusChanged(false);
            }
        }
        focused = top.get();
        top.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** The window shown on top: the last dialog still showing on the top screen, else that screen's. */
    private View topWindow() {
        Dialog dialog = liveDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private Dialog liveDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top() ? dialog : null;
    }

    private View find(String text, boolean field) {
        View found = find(topWindow(), text, field);
        for (int i = floatWindows().size() - 1; found == null && i >= 0; i--) {
            found = find(floatWindows().get(i), text, field);
        }
        return found;
    }

    /** The windows the SDK adds over the game (the float icon and its menu), shown ones only. */
    private List<View> floatWindows() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> over = new ArrayList<View>();
        for (View window : windows.getViews()) {
            if (window.isShown() && !isScreen(window)) {
                over.add(window);
            }
        }
        return over;
    }

    private boolean isScreen(View window) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().getWindow().getDecorView() == window) {
                return true;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() == window;
    }

    /** A window over the game that shows no text, by the name of its view's class. */
    private View floatWindow(String name) {
        for (View window : floatWindows()) {
            List<String> texts = new ArrayList<String>();
            collectTexts(window, texts);
            if (texts.isEmpty() && window.getClass().getSimpleName().equals(name)) {
                return window;
            }
        }
        return null;
    }

    /**
     * A finger on the window: each view under it, from the window in, sees the touch (the icon's
     * container listens without taking the touch, so it would not reach it from the window).
     */
    private static void touch(View window, int action) {
        long now = SystemClock.uptimeMillis();
        for (View view = window; view != null; view = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0) : null) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * "tap <text>": a window over the game without text by its class's name takes the finger;
     * else the shown view with that text (or, without text, that class's simple name) is clicked:
     * the first view from it up that takes clicks, or the item of the list it lies in; else a link
     * with that text inside a text.
     */
    private void tap(String text) {
        View window = floatWindow(text);
        if (window != null) {
            touch(window, MotionEvent.ACTION_DOWN);
            touch(window, MotionEvent.ACTION_UP);
            return;
        }
        View view = find(text, false);
        if (view == null) {
            tapLink(text);
            return;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    private void tapLink(String text) {
        List<View> windows = new ArrayList<View>(floatWindows());
        windows.add(topWindow());
        for (int i = windows.size() - 1; i >= 0; i--) {
            Object[] link = link(windows.get(i), text);
            if (link != null) {
                ((ClickableSpan) link[1]).onClick((View) link[0]);
                return;
            }
        }
        throw new IllegalStateException("nothing shows " + text);
    }

    /** The text view and its link (ClickableSpan) whose own text is that, or null. */
    private static Object[] link(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (matches(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)), text)) {
                    return new Object[]{view, span};
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Object[] found = link(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String extra(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? "" : value.toString();
    }

    /** "tap notification <title>": sends that notification's content intent. */
    private void tapNotification(String title) throws Exception {
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (extra(posted.get(i), Notification.EXTRA_TITLE).trim().equals(title)) {
                posted.get(i).contentIntent.send();
                return;
            }
        }
        throw new IllegalStateException("no notification " + title);
    }

    /**
     * "js <name> <method> <args...>": the page's script calls the bridge, on a thread of its own as
     * on a device; each word is an argument, the last one the rest of the line ("" is empty).
     */
    private void js(String rest) throws Exception {
        String[] words = rest.split(" ", 2);
        String name = "\"\"".equals(words[0]) ? "" : words[0];
        String[] call = words.length > 1 ? words[1].split(" ", 2) : new String[]{""};
        WebView webView = webView(topWindow());
        for (int i = floatWindows().size() - 1; webView == null && i >= 0; i--) {
            webView = webView(floatWindows().get(i));
        }
        ShadowWebView shadow = webView == null ? null : (ShadowWebView) Shadow.extract(webView);
        final Object bridge = shadow == null ? null : shadow.getJavascriptInterface(name);
        if (bridge == null) {
            throw new IllegalStateException("no JavaScript interface \"" + name + "\" on the shown page");
        }
        for (final Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(call[0]) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] texts = types.length == 0 ? new String[0] : (call.length > 1 ? call[1] : "").split(" ", types.length);
            if (texts.length != types.length) {
                continue;
            }
            final Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String text = "\"\"".equals(texts[i]) ? "" : texts[i];
                args[i] = types[i] == int.class ? Integer.valueOf(text) : types[i] == long.class ? Long.valueOf(text)
                        : types[i] == boolean.class ? Boolean.valueOf(text) : types[i] == double.class ? Double.valueOf(text) : text;
            }
            final Object[] answer = new Object[1];
            Thread script = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer[0] = method.invoke(bridge, args);
                    } catch (Exception e) {
                        answer[0] = e.getCause() != null ? e.getCause() : e;
                    }
                }
            });
            script.start();
            while (script.isAlive()) {
                settle(20);
            }
            if (method.getReturnType() != void.class || answer[0] instanceof Throwable) {
                out.println("  js returned: " + answer[0]);
            }
            return;
        }
        throw new IllegalStateException("no method " + call[0] + " with those arguments on \"" + name + "\"");
    }

    private static WebView webView(View view) {
        // a page still loading may sit behind its loading view
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** "give <url> <content>": the content the run gives a server. */
    private void give(String rest) throws Exception {
        int space = rest.indexOf(' ');
        server.give(rest.substring(0, space), rest.substring(space + 1).trim());
    }

    private static View find(View view, String text, boolean field) {
        View found = findShown(view, text, field, false);
        return found != null ? found : findShown(view, text, field, true);
    }

    /**
     * The first shown view (field: text field) with that text, hint or description, or (byClass)
     * without text, of that class.
     */
    private static View findShown(View view, String text, boolean field, boolean byClass) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byClass ? view.getClass().getSimpleName().equals(text) && (!field || view instanceof EditText)
                && view.getContentDescription() == null && showsNoText(view)
                : field ? view instanceof EditText && (matches(((EditText) view).getHint(), text) || matches(view.getContentDescription(), text))
                : (view instanceof TextView && matches(((TextView) view).getText(), text)) || matches(view.getContentDescription(), text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), text, field, byClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean showsNoText(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts.isEmpty();
    }

    private static boolean matches(CharSequence shown, String text) {
        return shown != null && shown.toString().trim().equals(text);
    }

    /**
     * "type <hint> <text>": the longest leading words that name a field (its hint, description or,
     * without hint, its class's simple name) are the hint.
     */
    private void type(String rest) {
        String[] words = rest.split(" ");
        for (int n = words.length - 1; n > 0; n--) {
            StringBuilder hint = new StringBuilder(words[0]);
            for (int i = 1; i < n; i++) {
                hint.append(' ').append(words[i]);
            }
            View field = find(hint.toString(), true);
            if (field != null) {
                // a finger puts the focus in the field first; one that takes focus only once tapped is tapped
                if (!field.requestFocus()) {
                    field.performClick();
                }
                List<String[]> sent = StandInServer.smsSent();
                String text = rest.substring(hint.length()).trim();
                ((EditText) field).setText(sent.isEmpty() ? text : text.replace("$sms", sent.get(sent.size() - 1)[1]));
                return;
            }
        }
        throw new IllegalStateException("no field for: " + rest);
    }

    private void shot(File file) throws Exception {
        View window = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        out.println("  shot: " + file);
    }

    private void report() {
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            out.println("  the game's process ended");
            ShadowProcess.clearKilledProcesses();
        }
        List<String> events = events();
        for (; eventsShown < events.size(); eventsShown++) {
            out.println("  event: " + events.get(eventsShown));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text == null && toast.getView() != null) {
                List<String> texts = new ArrayList<String>();
                collectTexts(toast.getView(), texts);
                text = texts.toString();
            }
            out.println("  toast: " + text);
        }
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (notificationsShown.add(notification)) {
                out.println("  notification: " + extra(notification, Notification.EXTRA_TITLE)
                        + " | " + extra(notification, Notification.EXTRA_TEXT));
            }
        }
        List<String[]> sent = StandInServer.smsSent();
        for (; smsShown < sent.size(); smsShown++) {
            out.println("  sms to " + sent.get(smsShown)[0] + ": " + sent.get(smsShown)[1]);
        }
        Activity top = top();
        Intent intent = top.getIntent();
        out.println("  screen: " + top.getClass().getSimpleName()
                + (intent.hasExtra("function_code") ? " " + intent.getIntExtra("function_code", 0) : ""));
        List<String> texts = new ArrayList<String>();
        collectTexts(topWindow(), texts);
        if (!texts.isEmpty()) {
            out.println("  shows: " + texts);
        }
        // no page renders here: the page a shown WebView loaded stands for what it shows
        WebView page = webView(topWindow());
        if (page != null) {
            out.println("  page: " + ((ShadowWebView) Shadow.extract(page)).getLastLoadedUrl());
        }
        for (View window : floatWindows()) {
            List<String> over = new ArrayList<String>();
            collectTexts(window, over);
            out.println("  over the game: " + (over.isEmpty() ? window.getClass().getSimpleName() : over));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // a field shows what was typed (a password as dots), else its hint
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText && text.length() == 0) {
                text = ((EditText) view).getHint();
            } else if (view instanceof EditText && ((EditText) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "•");
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
