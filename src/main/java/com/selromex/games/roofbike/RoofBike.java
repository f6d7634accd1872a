/*
 * Runs a side-scrolling bike ride on Box2D under libGDX. create builds the renderers, the touch
 * hook and a first world, then shows the menu. Each render steps physics only while riding, lays
 * roofs ahead, drops those behind, and ends the run once the frame falls below the roofs. Taps go
 * to tap, which jumps while riding and otherwise hit-tests the buttons that resize lays out. play
 * rebuilds the shared world, bike and roof list from scratch, and all the host does is asked
 * through numbered messages and names on the GameCallback.
 */
package com.selromex.games.roofbike;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;

/**
 * A bike rides to the right along the roofs, a tap jumps it over the gaps, and a fall ends the run
 * with the distance ridden as its score. Ads, store and sharing are asked of the host by code.
 */
public class RoofBike extends ApplicationAdapter {
	private static final String TAG = "RoofBike";
	// Metres across the screen; roof tops stand at y = 0.
	private static final float VIEW_WIDTH = 20f;
	private static final float ROOF_DEPTH = 40f;
	private static final float WHEEL_RADIUS = 0.5f;
	private static final String[] BUTTONS = {"Play", "Rate", "Facebook", "Twitter"};
	// Play starts a ride; the others send their code to the host.
	private static final int[] BUTTON_CODES = {0, 5, 6, 7};
	private static final Color[] BUTTON_COLORS = {Color.FOREST, Color.BROWN, Color.NAVY, Color.ROYAL};

	final GameCallback callback;
	private final Rectangle[] buttons = {new Rectangle(), new Rectangle(), new Rectangle(), new Rectangle()};
	/**
	 * Kept in left-to-right order; each body carries its drawn Rectangle as user data, which
	 * makeRoofs and render read.
	 */
	private final Array<Body> roofs = new Array<Body>();
	private final OrthographicCamera camera = new OrthographicCamera(), uiCamera = new OrthographicCamera();
	private final FPSLogger fpsLogger = new FPSLogger();
	private ShapeRenderer shapes;
	private SpriteBatch batch;
	private BitmapFont font;
	private Box2DDebugRenderer debugRenderer;
	private World world;
	Body frame, rearWheel, frontWheel;
	private float nextRoofX;
	private int score, height;
	private boolean riding;

	public RoofBike(GameCallback callback) {
		this.callback = callback;
	}

	@Override
	public void create() {
		Gdx.app.setLogLevel(Setting.ENABLE_LOG ? Application.LOG_DEBUG : Application.LOG_NONE);
		shapes = new ShapeRenderer();
		batch = new SpriteBatch();
		font = new BitmapFont();
		debugRenderer = new Box2DDebugRenderer();
		Gdx.input.setInputProcessor(new InputAdapter(){
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// Touch y counts down from the top and the UI camera counts up: on a 480-pixel
				// screen a touch at 210 becomes 270.
				return tap(screenX, height - screenY);
			}
		});
		createWorld();
		showMenu();
	}

	@Override
	public void resize(int width, int height) {
		this.height = height;
		float viewHeight = VIEW_WIDTH * height / width;
		// Setting position.y to viewHeight / 6 makes the view run from -viewHeight / 3 to 2
		// viewHeight / 3: for 800 x 480 the view is 12 m tall, from -4 to 8.
		camera.setToOrtho(false, VIEW_WIDTH, viewHeight);
		// Roof tops a third of the way up.
		camera.position.y = viewHeight / 6;
		uiCamera.setToOrtho(false, width, height);
		// A column of buttons down the middle, Play at the top.
		for(int i = 0; i < buttons.length; i++){
			// Each button is a centred third of the width and an eighth of the height, stepping
			// down by 0.16 of the height: on 800 x 480 Play spans y 240 to 300, Rate 163.2 to
			// 223.2.
			buttons[i].set(width / 3f, height / 2f - i * height * 0.16f, width / 3f, height / 8f);
		}
	}

	@Override
	public void render() {
		if(riding){
			world.step(1 / 60f, 6, 2);
			score = (int) frame.getPosition().x;
			makeRoofs();
			// Resting on a roof the frame sits near y = 1.1, so below -2 it has dropped into a
			// gap.
			if(frame.getPosition().y < -2){
				gameOver();
			}
		}
		// Followed even on the menu: the centre 5 m ahead of a 20 m view leaves the bike a quarter
		// in from the left.
		camera.position.x = frame.getPosition().x + VIEW_WIDTH / 4;
		camera.update();

		Gdx.gl.glClearColor(0.55f, 0.8f, 0.95f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		shapes.setProjectionMatrix(camera.combined);
		shapes.begin(ShapeType.Filled);
		shapes.setColor(Color.DARK_GRAY);
		for(Body roof : roofs){
			Rectangle box = (Rectangle) roof.getUserData();
			shapes.rect(box.x, box.y, box.width, box.height);
		}
		shapes.setColor(Color.RED);
		shapes.rect(frame.getPosition().x - 1, frame.getPosition().y - 0.25f, 2, 0.5f);
		shapes.setColor(Color.BLACK);
		shapes.circle(rearWheel.getPosition().x, rearWheel.getPosition().y, WHEEL_RADIUS, 16);
		shapes.circle(frontWheel.getPosition().x, frontWheel.getPosition().y, WHEEL_RADIUS, 16);
		// ShapeRenderer flushes the world shapes before the next shape uses this pixel matrix, so
		// one begin serves both cameras.
		shapes.setProjectionMatrix(uiCamera.combined);
		for(int i = 0; i < buttons.length && !riding; i++){
			shapes.setColor(BUTTON_COLORS[i]);
			shapes.rect(buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height);
		}
		shapes.end();
		if(Setting.DEBUG_WORLD){
			debugRenderer.render(world, camera.combined);
		}

		batch.setProjectionMatrix(uiCamera.combined);
		batch.begin();
		font.draw(batch, "Score: " + score, 10, height - 10);
		for(int i = 0; i < buttons.length && !riding; i++){
			font.draw(batch, BUTTONS[i], buttons[i].x + 10, buttons[i].y + buttons[i].height * 0.6f);
		}
		batch.end();
		if(Setting.LOG_FPS){
			fpsLogger.log();
		}
	}

	@Override
	public void dispose() {
		world.dispose();
		shapes.dispose();
		batch.dispose();
		font.dispose();
		debugRenderer.dispose();
	}

	/**
	 * While riding any tap jumps, wherever it lands; otherwise false lets a touch outside every
	 * button pass on.
	 */
	private boolean tap(float x, float y) {
		if(riding){
			jump();
			return true;
		}
		for(int i = 0; i < buttons.length; i++){
			if(buttons[i].contains(x, y)){
				Gdx.app.log(TAG, "button " + BUTTONS[i]);
				if(BUTTON_CODES[i] == 0){
					play();
				}else{
					callback.sendMessage(BUTTON_CODES[i]);
				}
				return true;
			}
		}
		return false;
	}

	private void showMenu() {
		callback.sendMessage(1);
		callback.sendMessage(3);
		callback.trackScreen("menu");
	}

	private void play() {
		// createWorld reassigns frame, the wheels and roofs, so no body of the disposed world
		// stays reachable.
		world.dispose();
		createWorld();
		riding = true;
		callback.sendMessage(2);
		callback.trackScreen("game");
	}

	private void gameOver() {
		Gdx.app.log(TAG, "game over, score = " + score);
		riding = false;
		callback.sendEvent("game_over");
		callback.sendMessage(4);
		callback.sendMessage(1);
		callback.sendMessage(3);
		callback.trackScreen("game_over");
	}

	private void jump() {
		// Only a wheel on a roof can push off; in the air a tap does nothing.
		for(Contact contact : world.getContactList()){
			Body a = contact.getFixtureA().getBody(), b = contact.getFixtureB().getBody();
			if(contact.isTouching() && (a == rearWheel || a == frontWheel || b == rearWheel || b == frontWheel)){
				frame.applyLinearImpulse(0, Setting.JUMP_IMPULSE, frame.getPosition().x, frame.getPosition().y, true);
				return;
			}
		}
	}

	private void createWorld() {
		world = new World(new Vector2(0, -Setting.GRAVITY), true);
		roofs.clear();
		// The first roof spans x = -20 to 40, giving 40 m of ride before the first gap.
		nextRoofX = -VIEW_WIDTH;
		addRoof(3 * VIEW_WIDTH);
		PolygonShape box = new PolygonShape();
		box.setAsBox(1, 0.25f);
		frame = makeBody(BodyType.DynamicBody, 0, 2 * WHEEL_RADIUS + 0.1f, box);
		frame.setFixedRotation(true);
		CircleShape circle = new CircleShape();
		circle.setRadius(WHEEL_RADIUS);
		rearWheel = makeBody(BodyType.DynamicBody, -0.8f, WHEEL_RADIUS, circle);
		frontWheel = makeBody(BodyType.DynamicBody, 0.8f, WHEEL_RADIUS, circle);
		box.dispose();
		circle.dispose();

		RevoluteJointDef axle = new RevoluteJointDef();
		axle.initialize(frame, frontWheel, frontWheel.getPosition());
		world.createJoint(axle);
		// The reused def takes the new bodies and anchor; the motor is enabled only after the
		// front joint exists, so just the rear wheel is driven.
		axle.initialize(frame, rearWheel, rearWheel.getPosition());
		// Turning clockwise, the driven rear wheel rides the bike to the right.
		axle.enableMotor = true;
		// At a 0.5 m radius, 20 rad/s is at most 10 m/s along the roof, if the torque suffices and
		// nothing slips.
		axle.motorSpeed = -20;
		axle.maxMotorTorque = Setting.WHEEL_TORQUE;
		world.createJoint(axle);
	}

	/** Keeps roofs, with gaps between them, ahead of the bike, and drops those behind it. */
	private void makeRoofs() {
		float x = frame.getPosition().x;
		// Lays roofs until they reach 30 m past the bike, 15 m beyond the view's right edge at x +
		// 15: at x = 15 and nextRoofX = 40, a 5 m gap and a 10 m roof reach 55 and stop.
		while(nextRoofX < x + 1.5f * VIEW_WIDTH){
			nextRoofX += MathUtils.random(4f, 7f);
			addRoof(MathUtils.random(8f, 16f));
		}
		Rectangle behind = (Rectangle) roofs.first().getUserData();
		// A roof goes once its right edge is 20 m behind the bike; the last roof ends past x + 30,
		// so the list never empties.
		while(behind.x + behind.width < x - VIEW_WIDTH){
			world.destroyBody(roofs.removeIndex(0));
			behind = (Rectangle) roofs.first().getUserData();
		}
	}

	private void addRoof(float length) {
		PolygonShape box = new PolygonShape();
		box.setAsBox(length / 2, ROOF_DEPTH / 2);
		Body roof = makeBody(BodyType.StaticBody, nextRoofX + length / 2, -ROOF_DEPTH / 2, box);
		roof.setUserData(new Rectangle(nextRoofX, -ROOF_DEPTH, length, ROOF_DEPTH));
		box.dispose();
		roofs.add(roof);
		nextRoofX += length;
	}

	private Body makeBody(BodyType type, float x, float y, Shape shape) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(x, y);
		Body body = world.createBody(def);
		body.createFixture(shape, 2f).setFriction(0.8f);
		return body;
	}
}
