package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The steps both station scripts take on their device besides its taps. */
public final class Stations {
    private Stations() {}

    /** Closes the What's-new window the hub opens after the wizard, by its close button. */
    static void closeWhatsNew(Device device) throws Exception {
        closeScreen(device, "What's new");
        device.until("What's new closed", () -> device.shownText("What's new") == null);
    }

    /**
     * Taps the wizard's way to pair by code (enter one, show one); a device already found nearby
     * first shows the nearby list, whose "Pair with a code" leads there.
     */
    static void pairByCode(Device device, int choice) throws Exception {
        String text = device.context.getString(choice);
        device.until(text, () -> device.shownText(text) != null || device.shown(R.id.btnPairManually) != null);
        if (device.shownText(text) == null) device.tap(R.id.btnPairManually);
        device.tap(text);
    }

    /** Taps the close button of the toolbar in the window that shows this text (its title). */
    static void closeScreen(Device device, String title) throws Exception {
        View shown = device.until(title, () -> device.shownText(title));
        View close = find(shown.getRootView());
        if (close != null) close.performClick();
    }

    /** The navigation (close) button of the first toolbar under the view. */
    private static View find(View view) {
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The phone's microphone (16 kHz, in real time): a tone of this step and amplitude while it is on, else silence. */
    public static void microphone(BooleanSupplier on, double step, int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(Math.max(1, sizeInShorts / 16));
                } catch (InterruptedException e) {
                    return 0;
                }
                boolean sounding = on.getAsBoolean();
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    audioData[offsetInShorts + i] = sounding ? (short) (Math.sin(sample * step) * amplitude) : 0;
                }
                return sizeInShorts;
            }
        });
    }

    /**
     * The phone's camera under this id, a front one: what CameraX reads of a camera (its output
     * sizes, hardware level) and, with {@link CameraSession} (a test's shadow), its frames.
     */
    public static void camera(Context context, String id) {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(front);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        Size size = new Size(1280, 720);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, size.getWidth(), size.getHeight()));
        // Its sizes down to one within the screen (a preview's largest).
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size each : new Size[] {size, new Size(640, 480), new Size(320, 240)}) {
            sizes.addOutputSize(ImageFormat.PRIVATE, each).addOutputSize(ImageFormat.YUV_420_888, each);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, front);
    }

    /**
     * Starts the process's lifecycle, as a phone's does while the app's screens show (Robolectric
     * installs no androidx.startup provider, which attaches it to the activities): CameraX opens
     * the camera it binds to it then. Returns the lifecycle it replaces, for {@link #background}.
     */
    public static Lifecycle foreground() throws ReflectiveOperationException {
        LifecycleRegistry started = new LifecycleRegistry(ProcessLifecycleOwner.get());
        started.setCurrentState(Lifecycle.State.STARTED);
        return processLifecycle(started);
    }

    /** Ends the started lifecycle (CameraX lets go of what it bound to it) and puts this one back. */
    public static void background(Lifecycle before) throws ReflectiveOperationException {
        ((LifecycleRegistry) processLifecycle(before)).setCurrentState(Lifecycle.State.DESTROYED);
    }

    private static Lifecycle processLifecycle(Lifecycle lifecycle) throws ReflectiveOperationException {
        java.lang.reflect.Field registry = ProcessLifecycleOwner.class.getDeclaredField("registry");
        registry.setAccessible(true);
        Lifecycle before = (Lifecycle) registry.get(ProcessLifecycleOwner.get());
        registry.set(ProcessLifecycleOwner.get(), lifecycle);
        return before;
    }

    /**
     * The camera's side of a capture session: while a request repeats, a frame 30 times a second
     * in each of its surfaces that a SurfaceTexture backs, signalled as the platform's native side
     * does, and its capture result (sensor time, auto exposure converged) to the request's
     * callback; none once the request stops or the session closes.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class CameraSession extends ShadowCameraCaptureSessionImpl {
        private volatile Collection<Surface> repeating = List.of();
        private volatile Runnable captured = () -> { };
        @org.robolectric.annotation.RealObject
        private CameraCaptureSessionImpl session;

        @Implementation(minSdk = 28)
        @Override
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            return repeat(request, executor, callback);
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, android.os.Handler handler) {
            return repeat(request, handler == null ? Runnable::run : handler::post, callback);
        }

        @Implementation
        protected void stopRepeating() {
            repeating = List.of();
        }

        @Implementation
        @Override
        protected void close() {
            repeating = List.of();
            super.close();
        }

        private int repeat(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            boolean started = !repeating.isEmpty();
            repeating = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            captured = callback == null ? () -> { } : () -> {
                android.hardware.camera2.TotalCaptureResult result = org.robolectric.shadows.TotalCaptureResultBuilder.newBuilder()
                        .set(android.hardware.camera2.CaptureResult.SENSOR_TIMESTAMP, System.nanoTime())
                        .set(android.hardware.camera2.CaptureResult.CONTROL_AE_STATE, android.hardware.camera2.CaptureResult.CONTROL_AE_STATE_CONVERGED)
                        .build();
                executor.execute(() -> callback.onCaptureCompleted(session, request, result));
            };
            if (started) return 1;
            Thread frames = new Thread(() -> {
                try {
                    while (!repeating.isEmpty()) {
                        for (Surface surface : repeating) {
                            SurfaceTexture texture = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
                            if (texture != null && surface.isValid()) {
                                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                            }
                        }
                        captured.run();
                        Thread.sleep(33);
                    }
                } catch (InterruptedException | RuntimeException surfaceGone) {
                    // the thread of the app's SurfaceTexture has ended
                }
            }, "camera frames");
            frames.setDaemon(true);
            frames.start();
            return 1;
        }
    }

    /**
     * The phone's encoders, for a recording: Robolectric's MediaCodec (whose codec hands on what it
     * is given) with a phone's buffer sizes, the video encoder with its input surface ({@link Encoder}).
     */
    public static void encoders() {
        for (String type : new String[] {MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC}) {
            ShadowMediaCodec.addEncoder(type, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        }
    }

    /**
     * A hardware encoder's input surface (a test's shadow): each frame drawn into it, an EGL swap of
     * the window surface made on it ({@link EncoderSurface}), is a frame the encoder encodes, timed
     * by the swap on the wall clock (the app's clock runs ahead with its animations).
     */
    @Implements(MediaCodec.class)
    public static class Encoder extends ShadowMediaCodec {
        private static final Map<Object, MediaCodec> inputs = java.util.Collections.synchronizedMap(new IdentityHashMap<>());
        @org.robolectric.annotation.RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(false));
            inputs.put(surface, codec);
            return surface;
        }
    }

    /** EGL's side of {@link Encoder}: the window surface on an encoder's input and its swaps. */
    @Implements(EGL14.class)
    public static class EncoderSurface extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            MediaCodec codec = Encoder.inputs.get(window);
            if (codec != null) Encoder.inputs.put(surface, codec);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = Encoder.inputs.get(surface);
            int index = codec == null ? -1 : codec.dequeueInputBuffer(0);
            if (index >= 0) {
                codec.getInputBuffer(index).put(new byte[16]);
                java.time.Instant now = java.time.Instant.now();
                codec.queueInputBuffer(index, 0, 16, now.getEpochSecond() * 1_000_000 + now.getNano() / 1000, 0);
            }
            return ShadowEGL14.eglSwapBuffers(display, surface);
        }
    }

    /** The activity the last tap started, created as the system would. */
    static Activity startedActivity(Device device) throws Exception {
        return started(device).get();
    }

    /** The same, with its controller (to leave it later). */
    static ActivityController<? extends Activity> started(Device device) throws Exception {
        Intent next = device.until("an activity started", () -> shadowOf((Application) device.context).getNextStartedActivity());
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
}
