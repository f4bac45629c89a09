package com.quaranix.trebel;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app, plays the steps file named by -Dsteps (one step a
 * line: "tap TARGET", "type TARGET TEXT" (no text empties the field), "enter TARGET" (the keyboard's action key), "pick TARGET POSITION" (a spinner's item), "back" (the last screen's closes the app),
 * "wait SECONDS"; a TARGET is "id:name" or the
 * visible text), and after each step prints the screen's text and writes target/screens/N.png.
 * Also "answer FILE" (another app's answer with a picture), "location LAT LONG" and "TARGET in ROW TEXT" (a target in a list row).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppRunner l_App = new AppRunner().launch();
		show(l_App, 0, "start");
		List<String> l_L_Steps = Files.readAllLines(new File(System.getProperty("steps")).toPath());
		for (int i = 0; i < l_L_Steps.size(); i++) {
			String l_ST_Step = l_L_Steps.get(i).trim();
			String[] l_ST_Words = l_ST_Step.split(" ", 2);
			if (l_ST_Step.isEmpty() || l_ST_Step.startsWith("#")) {
				continue;
			} else if (l_App.m_ST_Closed != null) {
				throw new AssertionError("step " + (i + 1) + ", " + l_ST_Step + ": " + l_App.m_ST_Closed);
			} else if (l_ST_Words[0].equals("tap")) {
				l_App.tap(l_ST_Words[1]);
			} else if (l_ST_Words[0].equals("type")) {
				String[] l_ST_Args = l_ST_Words[1].split(" ", 2);
				// nothing after the target clears the field
				l_App.type(l_ST_Args[0], l_ST_Args.length > 1 ? l_ST_Args[1] : "");
			} else if (l_ST_Words[0].equals("enter")) {
				l_App.enter(l_ST_Words[1]);
			} else if (l_ST_Words[0].equals("pick")) {
				String[] l_ST_Args = l_ST_Words[1].split(" ", 2);
				l_App.pick(l_ST_Args[0], Integer.parseInt(l_ST_Args[1]));
			} else if (l_ST_Words[0].equals("back")) {
				l_App.back();
			} else if (l_ST_Words[0].equals("answer")) {
				l_App.answer(new File(l_ST_Words[1]));
			} else if (l_ST_Words[0].equals("location")) {
				String[] l_ST_Args = l_ST_Words[1].split(" ", 2);
				l_App.location(Double.parseDouble(l_ST_Args[0]), Double.parseDouble(l_ST_Args[1]));
			} else if (l_ST_Words[0].equals("wait")) {
				l_App.pass(Long.parseLong(l_ST_Words[1]) * 1000);
			} else {
				device(l_App, l_ST_Words);
			}
			show(l_App, i + 1, l_ST_Step);
		}
	}

	/** The device's verbs: "swipe TARGET" (a pager), "shake", "network off|on", "unplug" (the headset), "headset play|next|previous", "notification BUTTON". */
	private static void device(AppRunner a_App, String[] a_ST_Words) throws Exception {
		if (a_ST_Words[0].equals("swipe")) {
			a_App.swipe(a_ST_Words[1]);
		} else if (a_ST_Words[0].equals("shake")) {
			a_App.shake();
		} else if (a_ST_Words[0].equals("network")) {
			a_App.network(a_ST_Words[1].trim().equals("on"));
		} else if (a_ST_Words[0].equals("unplug")) {
			a_App.unplug();
		} else if (a_ST_Words[0].equals("headset")) {
			a_App.button(a_ST_Words[1].startsWith("play") ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					: a_ST_Words[1].startsWith("next") ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		} else if (a_ST_Words[0].equals("notification")) {
			a_App.notification(a_ST_Words[1]);
		}
	}

	private static void show(AppRunner a_App, int a_i_Step, String a_ST_Step) throws Exception {
		System.out.println("== " + a_i_Step + ": " + a_ST_Step + " (" + a_App.m_Activity.getClass().getSimpleName() + ")\n" + (a_App.m_ST_Closed == null ? a_App.text() : "") + a_App.news());
		a_App.screenshot(new File("target/screens/" + a_i_Step + ".png"));
	}
}
