package com.selromex.games.roofbike;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game as libGDX would run it in the activity: the view never gets a surface here, so the
 * test calls create, resize and render itself, over a mocked GL.
 */
@RunWith(RobolectricTestRunner.class)
public class RoofBikeTest {
	@Test
	public void playsARunThroughTheActivity() throws Exception {
		RoofBikeActivity activity = Robolectric.buildActivity(RoofBikeActivity.class).setup().get();
		RoofBike game = (RoofBike) activity.getApplicationListener();
		useMockGL();
		View banner = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		game.create();
		game.resize(800, 480);
		game.render();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(logged("RoofBikeActivity", "loadFullAds admob"));

		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown(400, 210, 0, 0); // Play
		assertEquals(View.GONE, banner.getVisibility());
		float startX = game.frame.getPosition().x;
		render(game, 60);
		assertTrue(game.frame.getPosition().x > startX + 2);

		float groundY = game.frame.getPosition().y;
		input.touchDown(400, 400, 0, 0);
		render(game, 10);
		assertTrue(game.frame.getPosition().y > groundY + 0.5f);
		float rising = game.frame.getLinearVelocity().y;
		input.touchDown(400, 400, 0, 0);
		render(game, 1);
		assertTrue(game.frame.getLinearVelocity().y < rising);

		for(int i = 0; i < 1200 && banner.getVisibility() == View.GONE; i++){
			game.render();
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(logged("RoofBike", "game over, score = "));
		assertTrue(logged("RoofBikeActivity", "... not loaded yet, skip it"));

		input.touchDown(400, 285, 0, 0); // Rate
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(Setting.MARKET_URL), rate.getData());
	}

	private static void render(RoofBike game, int frames) {
		for(int i = 0; i < frames; i++){
			game.render();
		}
	}

	private static boolean logged(String tag, String text) {
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)){
			if(item.msg.startsWith(text)) return true;
		}
		return false;
	}

	/** A GL whose shaders compile and link and whose objects get id 1. */
	private static void useMockGL() throws Exception {
		GL20 gl = mock(GL20.class);
		Answer<Void> status = call -> {
			int name = call.getArgument(1);
			((IntBuffer) call.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		};
		doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Field extensions = AndroidGraphics.class.getDeclaredField("extensions");
		extensions.setAccessible(true);
		extensions.set(Gdx.graphics, "");
	}
}
