package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class as MicroEmulator runs a MIDlet: its device is set up (lcdui, record stores in
 * memory), and the test class is loaded, with the game's classes, by its MIDlet class loader,
 * which serves the jar's resources to the game's getResourceAsStream calls. JUnit stays outside.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
	private static MIDletClassLoader loader;

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(reload(testClass));
	}

	private static synchronized Class<?> reload(Class<?> testClass) throws InitializationError {
		try {
			if (loader == null) {
				Field f = Headless.class.getDeclaredField("emulator");
				f.setAccessible(true);
				ArrayList<String> args = new ArrayList<String>();
				args.add("--rms");
				args.add("memory");
				((Common) f.get(new Headless())).initParams(args,
						new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
				loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
					public boolean classLoadByParent(String name) {
						return name.startsWith("org.junit.") || name.startsWith("org.hamcrest.") || name.startsWith("org.microemu.") || name.startsWith("jdk.") || super.classLoadByParent(name);
					}
				};
				MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
				config.setDelegationType("strict");
				loader.configure(config, true);
				loader.addURL(new File(System.getProperty("classes.dir", "target/classes")).toURI().toURL());
				loader.addURL(new File(System.getProperty("test-classes.dir", "target/test-classes")).toURI().toURL());
				MIDletResourceLoader.classLoader = loader;
			}
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
