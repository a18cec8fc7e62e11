// Stand-in for the Unity engine's and the device's part: launches the app under Robolectric, plays
// Android's activity manager in real time, and reads the game's calls, taps and keys from stdin.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bririrex.ad.AdWorkerFactory;
import com.ly.unity.slm.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private Application app;
    private long clock = System.currentTimeMillis();
    private int toasts;

    @Test
    public void run() throws Exception {
        StubServers.start();
        StubServers.offerUpdate = Boolean.getBoolean("stubs.update");
        app = RuntimeEnvironment.getApplication();
        // the app may end the process itself (System.exit): show what it started just before
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("intent " + i + " " + i.getData());
        }));
        if ("djuc".equals(System.getProperty("stubs.channel"))) {
            // channel packaging: the channel file sits in the installed APK's META-INF
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = System.getProperty("stubs.djucApk");
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (;;) {
            String line = input.poll();
            if (line == null) {
                step();
                continue;
            }
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println("bad command: " + e);
            }
            run(200);
            System.out.flush();
        }
        System.out.flush();
    }

    private void command(String line) throws Exception {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2));
        String cmd = args.remove(0);
        if (cmd.equals("wait")) {
            run(Long.parseLong(args.get(0)));
        } else if (cmd.equals("tap") || cmd.equals("type")) {
            String what = args.get(0);
            View v = await(() -> find(what), 10000);
            if (v == null || cmd.equals("type") && !(v instanceof EditText)) {
                System.out.println("no view " + what);
            } else if (cmd.equals("type")) {
                ((EditText) v).setText(args.size() > 1 ? args.get(1) : "");
            } else {
                View c = v;
                while (c != null && !c.isClickable()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
                (c != null ? c : v).performClick();
            }
        } else if (cmd.equals("back")) {
            Dialog d = dialog();
            for (int a : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent e = new KeyEvent(a, KeyEvent.KEYCODE_BACK);
                if (d != null) d.dispatchKeyEvent(e);
                else if (top() != null) top().dispatchKeyEvent(e);
            }
        } else if (cmd.equals("screen")) {
            System.out.println("activity " + (top() == null ? "-" : top().getClass().getName()));
            if (top() != null) dump(top().getWindow().getDecorView());
            Dialog d = dialog();
            if (d != null) {
                System.out.println("dialog " + d.getClass().getName());
                dump(d.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        } else if (cmd.startsWith("AdWorkerFactory.")) {
            call(AdWorkerFactory.getInstance(), cmd.substring(16), args);
        } else {
            Activity main = await(() -> {
                for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get() instanceof MainActivity) return stack.get(i).get();
                return null;
            }, 60000);
            if (main == null) System.out.println("MainActivity is not running");
            else call(main, cmd, args);
        }
    }

    /** Calls the public method of that name whose value parameters match the args, as Unity does. */
    private void call(Object target, String name, List<String> args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            Object[] v = new Object[p.length];
            int n = 0;
            for (int i = 0; i < p.length; i++) {
                if (Activity.class.isAssignableFrom(p[i])) v[i] = top();
                else if (p[i] == int.class || p[i] == boolean.class || p[i] == String.class) n++;
            }
            if (!m.getName().equals(name) || n != args.size()) continue;
            for (int i = 0, k = 0; i < p.length; i++) {
                if (p[i] == int.class) v[i] = Integer.parseInt(args.get(k++));
                else if (p[i] == boolean.class) v[i] = Boolean.parseBoolean(args.get(k++));
                else if (p[i] == String.class) v[i] = args.get(k++);
            }
            Object r = m.invoke(target, v);
            if (m.getReturnType() != void.class) System.out.println("=> " + r);
            return;
        }
        System.out.println("no method " + name + " with " + args.size() + " args");
    }

    /** Runs the main looper and its clock in step with real time for ms milliseconds. */
    private void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
    }

    private <T> T await(Supplier<T> s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        T t;
        while ((t = s.get()) == null && System.currentTimeMillis() < end) step();
        return t;
    }

    private void step() throws Exception {
        Thread.sleep(10);
        long now = System.currentTimeMillis();
        ShadowLooper.shadowMainLooper().idleFor(now - clock, TimeUnit.MILLISECONDS);
        clock = now;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) open(i);
        for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get().isFinishing()) close(i);
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        System.out.flush();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens a started activity on top of the current one, as the activity manager does. */
    private void open(Intent intent) throws Exception {
        // Only an intent that names its component, and whose class is an Activity, is opened.
        // Anything else, implicit intents included, is just printed, whereas Android resolves
        // implicit intents against intent filters and starts the match.
        ComponentName cn = intent.getComponent();
        Class<?> cls = cn == null ? null : Class.forName(cn.getClassName(), true, app.getClassLoader());
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("intent " + intent);
            return;
        }
        Activity below = top();
        if (below != null) stack.get(stack.size() - 1).pause();
        // Every start builds and pushes a new instance. Intent flags and launch modes such as
        // singleTop or FLAG_ACTIVITY_CLEAR_TOP are not applied here, as they would be on Android.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        stack.add(c);
        c.setup();
        TypedArray t = c.get().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (below != null && !t.getBoolean(0, false)) {
            stack.get(stack.size() - 2).stop();
            stopped.add(below);
        }
        t.recycle();
    }

    /** Closes a finishing activity; the one below comes back when it was on top. */
    private void close(int i) {
        // A finishing activity's result is never handed back to the activity that started it for a
        // result. onActivityResult is not called here, unlike Android.
        ActivityController<? extends Activity> c = stack.remove(i);
        if (i == stack.size()) {
            c.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (stopped.remove(below.get())) below.restart();
                below.resume();
            }
        }
        if (!stopped.remove(c.get())) c.stop();
        c.destroy();
        if (stack.isEmpty()) System.out.println("app closed");
    }

    /** The latest dialog still showing over an activity in the stack. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) return d;
        }
        return null;
    }

    /** The last shown view with that id name (or `text:` text) in the top window, else the last hidden one. */
    private View find(String what) {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : top() != null ? top().getWindow().getDecorView() : null;
        if (root == null) return null;
        List<View> all = views(root, new ArrayList<>());
        if (what.startsWith("#")) return all.get(Integer.parseInt(what.substring(1)));
        Predicate<View> p;
        if (what.startsWith("text:")) {
            String text = what.substring(5);
            p = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        } else {
            int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
            int id2 = id != 0 ? id : app.getResources().getIdentifier(what, "id", "android");
            p = v -> id2 != 0 && v.getId() == id2;
        }
        View found = null, hidden = null;
        for (View v : all) if (p.test(v)) { if (v.isShown()) found = v; else hidden = v; }
        return found != null ? found : hidden;
    }

    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Prints the id names (app's), texts and clickability of the visible views, by index (`tap #n`). */
    private void dump(View root) {
        List<View> all = views(root, new ArrayList<>());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (!v.isShown()) continue;
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            String name = "";
            try {
                if (v.getId() > 0 && (!text.isEmpty() || app.getPackageName().equals(app.getResources().getResourcePackageName(v.getId())))) {
                    name = app.getResources().getResourceEntryName(v.getId());
                }
            } catch (Exception ignored) {
            }
            if (!name.isEmpty() || !text.isEmpty() || v.isClickable()) {
                System.out.println("  #" + i + " " + v.getClass().getSimpleName() + " " + name + (text.isEmpty() ? "" : " \"" + text + "\"") + (v.isClickable() ? " [click]" : ""));
            }
        }
    }
}
