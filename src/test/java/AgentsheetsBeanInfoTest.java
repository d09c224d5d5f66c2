/*
 * Checks that a BeanInfo built on AgentsheetsBeanInfo reports only what it registers. The
 * Introspector finds ThermometerBeanInfo because its name is the bean's class name plus BeanInfo.
 * The registered degrees comes back as a bound property and reset as the only method. The
 * registered colour, a getter without a setter, is left out, and a line naming it goes to standard
 * error. Colour icons come in 16 and 32 pixels, and there are no mono icons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;

import org.junit.Test;

import bralaRio.AgentsheetsBeanInfo;

/** A bean's BeanInfo, in the default package as a simulation's are, built on AgentsheetsBeanInfo. */
public class AgentsheetsBeanInfoTest {

	public static class Thermometer {
		private float degrees;

		public float getDegrees() {
			return degrees;
		}

		public void setDegrees(float value) {
			degrees = value;
		}

		public String getColour() {	// no setter
			return "red";
		}

		public void reset() {
			degrees = 0;
		}
	}

	public static class ThermometerBeanInfo extends AgentsheetsBeanInfo {
		protected void registerDefaults() {
			// The names are binary class names with $, so they must match Class.getName of the
			// nested classes.
			registerPropertyDescriptor("AgentsheetsBeanInfoTest$Thermometer", "degrees");
			registerPropertyDescriptor("AgentsheetsBeanInfoTest$Thermometer", "colour");
			registerMethodDescriptor("AgentsheetsBeanInfoTest$Thermometer", "reset");
		}
	}

	@Test
	public void theIntrospectorReportsTheRegisteredPropertiesMethodsAndIcons() throws Exception {
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is captured so the complaint about colour can be asserted. It is restored
		// in finally even if introspection throws.
		System.setErr(new PrintStream(errors, true));
		BeanInfo info;
		try {
			// Without the flush, an earlier lookup of the same class could be reused.
			Introspector.flushCaches();
			// Stopping at Object keeps getClass out of the properties.
			info = Introspector.getBeanInfo(Thermometer.class, Object.class);
		} finally {
			System.setErr(stderr);
		}

		assertEquals(1, info.getPropertyDescriptors().length);
		assertEquals("degrees", info.getPropertyDescriptors()[0].getName());
		assertTrue(info.getPropertyDescriptors()[0].isBound());
		assertEquals(1, info.getMethodDescriptors().length);
		assertEquals("reset", info.getMethodDescriptors()[0].getName());
		assertTrue(errors.toString(), errors.toString().contains("property: colour"));

		Image small = info.getIcon(BeanInfo.ICON_COLOR_16x16);
		Image large = info.getIcon(BeanInfo.ICON_COLOR_32x32);
		assertEquals(16, new ImageIcon(small).getIconWidth());
		assertEquals(32, new ImageIcon(large).getIconWidth());
		assertNull(info.getIcon(BeanInfo.ICON_MONO_16x16));
		assertNull(info.getIcon(BeanInfo.ICON_MONO_32x32));
	}
}
