package co.elrarix.ayudamotos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: they run the real application in Robolectric against the backend
 * stand-in that stubs/serve.sh starts. Seeded users have the password "secret123".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void resetSingletons() {
        ParseReset.reset();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** A new user, signed in, with a unique email and the password "secret123". */
    public static ParseUser signUp() throws Exception {
        ParseUser user = new ParseUser();
        String email = "user" + System.nanoTime() + "@ayudamotos.test";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret123");
        user.signUp();
        return user;
    }

    /** Runs the main looper until the condition holds, as background Parse calls finish. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
