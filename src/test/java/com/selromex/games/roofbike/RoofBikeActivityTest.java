/*
 * Drives RoofBikeActivity under Robolectric and checks what each GameCallback message and event
 * does to its views, ads, intents and logs. start builds the resumed activity and pulls out the
 * game, its callback and the banner view; most tests then call the callback directly, while
 * playsARun goes through rendering with a mocked GL and real touches. Ad and analytics results are
 * read back from captured log messages and from private fields by reflection, and idleUntilLogged
 * waits for what the ads SDK reports late.
 */
package com.selromex.games.roofbike;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.*;
import android.widget.LinearLayout;

import com.badlogic.gdx.*;
import com.badlogic.gdx.graphics.GL20;
import com.google.android.gms.ads.*;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.stubbing.Answer;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Each feature as the game reaches it: through the callback that the activity hands to RoofBike. */
@RunWith(RobolectricTestRunner.class)
public class RoofBikeActivityTest {
	private RoofBikeActivity activity;
	private RoofBike game;
	private GameCallback callback;
	private View banner;

	@Before
	public void start() {
		// AsyncTasks run at once, so their results are posted by the time setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup runs create, start and resume, so the activity has built its layout and game
		// before any test.
		activity = Robolectric.buildActivity(RoofBikeActivity.class).setup().get();
		game = (RoofBike) activity.getApplicationListener();
		callback = game.callback;
		// The banner is the second child of the activity's root layout, after the GL view.
		banner = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void startsFullScreenWithHiddenBanner() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup main = (ViewGroup) banner.getParent();
		assertEquals(2, main.getChildCount());
		assertTrue(main.getChildAt(0) instanceof GLSurfaceView);
		assertTrue(banner instanceof LinearLayout);
		assertEquals(View.GONE, banner.getVisibility());
	}

	/** libGDX would call create and render once the view had a surface; here the test does. */
	@Test
	public void playsARun() throws Exception {
		// Must come before create, whose renderers and font compile shaders through Gdx.gl.
		useMockGL();
		game.create();
		game.resize(800, 480);
		game.render();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(logs().contains("loadFullAds admob"));

		InputProcessor input = Gdx.input.getInputProcessor();
		// With height 480 the game flips y to 270, inside Play's 240 to 300 band.
		input.touchDown(400, 210, 0, 0); // Play
		assertEquals(View.GONE, banner.getVisibility());
		render(60);
		// 60 frames are one simulated second at the game's fixed 1/60 s step.
		assertTrue(game.frame.getPosition().x > 2);
		float groundY = game.frame.getPosition().y;
		input.touchDown(400, 400, 0, 0);
		render(10);
		assertTrue(game.frame.getPosition().y > groundY + 0.5f);
		float rising = game.frame.getLinearVelocity().y;
		// A second tap mid-air finds no wheel on a roof, so only gravity acts and the upward speed
		// drops.
		input.touchDown(400, 400, 0, 0);
		render(1);
		assertTrue(game.frame.getLinearVelocity().y < rising);

		// 1200 frames, 20 simulated seconds, for the ride to end in a gap; the frame stays still
		// afterwards, so its x still matches the logged score.
		render(1200);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(logs().contains("game over, score = " + (int) game.frame.getPosition().x));
		assertTrue(logs().contains("... not loaded yet, skip it"));
		// Flipped to y = 195, inside Rate's 163.2 to 223.2 band, so the game sends code 5.
		input.touchDown(400, 285, 0, 0); // Rate
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(Setting.MARKET_URL), rate.getData());
	}

	@Test
	public void bannerShowsHidesAndIsAddedOnce() throws Exception {
		AdView ad = (AdView) field(activity, "bannerView").get(activity);
		assertEquals(Setting.ADMOB_BANNER, ad.getAdUnitId());
		callback.sendMessage(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		callback.sendMessage(2);
		assertEquals(View.GONE, banner.getVisibility());
		ad.getAdListener().onAdLoaded();
		ad.getAdListener().onAdLoaded();
		// A second load adds no second ad view to the banner layout.
		assertEquals(1, ((ViewGroup) banner).getChildCount());
		idleUntilLogged("banner failed : 2");
	}

	@Test
	public void fullScreenAdLoadsOnceAndRetriesAdmobWhenAdbuddizIsOff() throws Exception {
		callback.sendMessage(3);
		// Two loads in a row start only one interstitial, counted below by its log line.
		callback.sendMessage(3);
		ShadowLooper.idleMainLooper();
		assertEquals(Setting.ADMOB_INTERSTITIAL, ((InterstitialAd) field(activity, "interstitial").get(activity)).getAdUnitId());
		assertEquals(1, Collections.frequency(logs(), "init Interstitial"));
		callback.sendMessage(4);
		assertTrue(logs().contains("... not loaded yet, skip it"));
		idleUntilLogged("interstitial failed, code = 2");
		// After the failure a new load starts a second interstitial.
		callback.sendMessage(3);
		callback.sendMessage(4);
		assertEquals(2, Collections.frequency(logs(), "init Interstitial"));
	}

	@Test
	public void sharesToTheNamedApps() {
		callback.sendMessage(6);
		// With no app registered for a text/plain send, nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		addShareApp("com.example.mail", "com.example.mail.Send");
		callback.sendMessage(6);
		assertEquals("Share via", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));

		addShareApp("com.example.face", "com.example.face.Post");
		// The chooser below targets the face package and puts chat, whose activity name holds
		// Face, first among its extra intents.
		addShareApp("com.example.chat", "com.example.chat.FaceShare");
		addShareApp("com.example.twitter", "com.example.twitter.Tweet");
		callback.sendMessage(6);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Select app to share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.face", first.getPackage());
		assertEquals("Roof Bike", first.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Check out this great game : " + Setting.MARKET_URL, first.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.example.chat", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
		callback.sendMessage(7);
		Intent twitter = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.twitter", twitter.getPackage());
		assertTrue(logs().containsAll(List.of("sendEvent = fb_share", "sendEvent = twitter_share")));
	}

	@Test
	public void analyticsAreDroppedWithoutAnId() throws Exception {
		callback.sendEvent("game_over");
		callback.trackScreen("menu");
		assertTrue(logs().containsAll(List.of("sendEvent = game_over", "trackScreen = menu")));
		// With the tracker field null, the log lines are what the calls above leave to check.
		assertNull(field(activity, "tracker").get(activity));
	}

	private void render(int frames) {
		for(int i = 0; i < frames; i++){
			game.render();
		}
	}

	/** The ads SDK posts its time-out from its own threads, at times late. */
	private static void idleUntilLogged(String message) throws Exception {
		// Up to 50 rounds of 100 ms, about five seconds; each advances the main looper 61 s so
		// delayed posts due by then run.
		for(int i = 0; i < 50 && !logs().contains(message); i++){
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		}
		assertTrue(logs().contains(message));
	}

	private void addShareApp(String packageName, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		// Registered for the exact send intent, text/plain, so the activity's queries for share
		// targets find it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	private static List<String> logs() {
		return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static Field field(Object owner, String name) throws Exception {
		// getDeclaredField looks at the object's own class only, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** A GL whose shaders compile and link. */
	private static void useMockGL() throws Exception {
		GL20 gl = mock(GL20.class);
		Answer<Void> status = call -> {
			// The second argument names the queried parameter; only compile and link status get 1,
			// every other query 0.
			int name = call.getArgument(1);
			((IntBuffer) call.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		};
		doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		// Nonzero names, since libGDX treats 0 from these calls as failure.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		// Set on the GL thread, which never runs here; new BitmapFont() reads it.
		field(Gdx.graphics, "extensions").set(Gdx.graphics, "");
	}
}
