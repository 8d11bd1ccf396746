// Stand-in for the Adobe AIR runtime and the game that calls the extension: the program's start.
// It runs on the Android host this project runs on (Robolectric: the manifest's Application and a
// plain game activity that the AndroidActivityWrapper stand-in hands out), starts the stand-in
// servers and points the SDK at them (sdk.server), loads the extension as AIR does (extension.xml's
// initializer, initialize, createContext, the "ANEUtils" function), then plays a script, one step
// a line:
//   call <json>            the JSON string the game passes to "ANEUtils"
//   tap <text>             clicks the shown view whose text or description is that
//   type <hint> <text>     types into the field whose hint or description is that
//   back                   the back key on the top screen
//   shot <file.png>        the top window as a picture
//   wait <ms>              lets that much time pass
//   give <url> <json>      the content servers answer that URL with that JSON from then on
// After each step it prints the status events the game received, the toasts, the top screen
// (activity and function code) and the texts it shows.
package airhost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
    private int eventsShown = 0;
    private int toastsShown = 0;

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
        } else if ("tap".equals(command)) {
            View view = find(rest, false);
            View window = view == null ? floatWindow(rest) : null;
            if (window != null) {
                touch(window, MotionEvent.ACTION_DOWN);
                touch(window, MotionEvent.ACTION_UP);
                view = null;
            } else if (view == null) {
                throw new IllegalStateException("nothing shows " + rest);
            }
            // a tap lands on the first view that takes clicks, from the one shown up
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
            }
        } else if ("type".equals(command)) {
            type(rest);
        } else if ("back".equals(command)) {
            Dialog dialog = liveDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if ("shot".equals(command)) {
            shot(new File(rest));
        } else if ("give".equals(command)) {
            give(rest);
        } else if ("wait".equals(command)) {
            settle(Long.parseLong(rest));
        } else {
            throw new IllegalArgumentException("unknown step: " + line);
        }
        settle(200);
        report();
    }

    /** Lets background work finish and runs what it posted; opens the screens that were started. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            openStarted();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        openStarted();
        closeFinished();
    }

    private void openStarted() {
        Application application = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            open(intent);
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            for (Intent intent; (intent = shadowOf(screen.get()).getNextStartedActivity()) != null; ) {
                open(intent);
            }
        }
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            out.println("  (not opened: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            out.println("  (no such screen: " + intent.getComponent().getClassName() + ")");
        }
    }

    private void closeFinished() {
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                screens.remove(i);
                screen.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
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

    /** "give <url> <json>": the content the run gives a server. */
    private void give(String rest) throws Exception {
        int space = rest.indexOf(' ');
        server.give(rest.substring(0, space), rest.substring(space + 1).trim());
    }

    private static View find(View view, String text, boolean field) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (field ? view instanceof EditText && (matches(((EditText) view).getHint(), text) || matches(view.getContentDescription(), text))
                : (view instanceof TextView && matches(((TextView) view).getText(), text)) || matches(view.getContentDescription(), text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean matches(CharSequence shown, String text) {
        return shown != null && shown.toString().trim().equals(text);
    }

    /** "type <hint> <text>": the longest leading words that name a field are the hint. */
    private void type(String rest) {
        String[] words = rest.split(" ");
        for (int n = words.length - 1; n > 0; n--) {
            StringBuilder hint = new StringBuilder(words[0]);
            for (int i = 1; i < n; i++) {
                hint.append(' ').append(words[i]);
            }
            View field = find(hint.toString(), true);
            if (field != null) {
                ((EditText) field).setText(rest.substring(hint.length()).trim());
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
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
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
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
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
