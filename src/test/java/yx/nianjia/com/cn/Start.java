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
 * target/screens/NN.png; the services the app starts run (Host). Steps (README lists them too): type:ID=TEXT (type:=TEXT types into the first
 * text field), sms:ID (types the last code sent by SMS), click:ID or click:TEXT, item:ID=POSITION,
 * hold:ID=POSITION (long press), scroll:ID (to a list's end), pull:ID, pull:TEXT or pull (a list pulled
 * down to refresh), wheel:ID=VALUE (a wheel turned to a value), rate:ID=STARS, tap:TEXT (the list row,
 * grid cell or tappable row showing it), photo:NAME (a picture into the device's gallery), allow (grants the
 * permissions the screen asked for, and says yes to turning Bluetooth on), pick:NUMBER, pick:Y-M-D or pick:H:M (a picker), back, wait or wait:SECONDS
 * (time passes on the device's clock: delayed work, timers), restart, open:CLASS?key=value&... (a screen with its caller's extras), push:EXTRAS_JSON=TITLE|TEXT
 * (a JPush message as JPush delivers it), notification (taps the newest notification), and the
 * devices' stand-ins: tracker:ACCOUNT=LAT,LNG,CITY[,TIME], sos:ACCOUNT=LAT,LNG,CITY[,TIME],
 * meter:bp=me,SYS/DIA/PULSE or meter:bg=me,MMOL,SLOT, sign:spo2=me,PERCENT, sign:temp=me,CELSIUS or
 * sign:hr=me,BPM (oximeter, thermometer, heart-rate bracelet), bracelet:NAME=MAC[,walk=H/STEPS/CAL ...]
 * [,hr=H:M/BPM ...][,sleep=H:M/TYPE/MINUTES ...] (with its wearer's day), sim:NAME=ICCID,
 * 808a:[DAYS_AGO/]H:M=STEPS,... (the 808A step bracelet comes into range with what its wearer walked),
 * glucometer:MMOL (the BF4030 glucometer found by the scanning phone measures); the operator's
 * version:CODE=NAME|DESCRIBE|URL (a new app version is published);
 * press:ID=SECONDS (a finger held on a view, as on a hold-to-talk button); the doctor consult service's side:
 * consult:DAYS (its desk opens the service for the user), answer:DOCTOR=TEXT (a doctor answers the
 * newest unanswered question); article:INSTITUTION=TITLE|TEXT (an institution sends its subscribers an
 * article), report:ACCOUNT=TYPE|TITLE|DATA|STATUS (the health-report service writes a member a report),
 * owner:CIRCLE=ACCOUNT and admin:CIRCLE=ACCOUNT (the operator makes a user a circle's owner or an admin).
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
