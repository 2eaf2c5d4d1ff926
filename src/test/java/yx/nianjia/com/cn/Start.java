package yx.nianjia.com.cn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app (or the activity given by -Dstart), carries out the steps
 * given by -Dsteps (separated by ';') and prints the front screen after each, saving it as
 * target/screens/NN.png. Steps: type:ID=TEXT (type:=TEXT types into the first text field), sms:ID (types the last code sent by SMS), click:ID
 * or click:TEXT, item:ID=POSITION (a list or recycler row), hold:ID=POSITION (a long press on a list row), rate:ID=STARS
 * (a rating bar), scroll:ID (a list to its end), tap:TEXT (the list row or grid cell showing it), photo:NAME (a picture
 * into the device's gallery), pick:NUMBER or
 * pick:Y-M-D (a picker), back, wait, restart, push:EXTRAS_JSON=TITLE|TEXT (a JPush message as JPush
 * delivers it), notification (taps the newest notification),
 * sim:NAME=ICCID (a device with that SIM, owned by the logged-in user, reports itself to the backend).
 * bracelet:NAME=MAC (a bracelet stand-in comes into range).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String start = System.getProperty("start", "");
		Host host = Host.launch(start.isEmpty() ? null : start);
		show(host, 0, "launch " + (start.isEmpty() ? "launcher" : start));
		String steps = System.getProperty("steps", "");
		int n = 0;
		for (String step : steps.split(";")) {
			if (step.trim().isEmpty())
				continue;
			host.step(step.trim());
			show(host, ++n, step.trim());
		}
	}

	private static void show(Host host, int n, String step) throws Exception {
		System.out.println("== " + n + ". " + step);
		System.out.print(host.screen());
		host.png(new File(String.format("target/screens/%02d.png", n)));
	}
}
