package com.fendanix.videodownloader;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideHelperTest {

    // The app's request manager makes GlideRequests whose options stay typed, merge plain ones, and copy apart
    @Test
    public void requestsKeepTypedOptionsAndCopyApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlideRequests requests = GlideHelper.getRequests(context);
        assertSame(context, field(requests, "context"));
        // the base API (load, asBitmap, asDrawable, as) goes through the typed methods: every request is a GlideRequest
        for (RequestBuilder<?> any : new RequestBuilder<?>[] {requests.load("x"), requests.asBitmap(), requests.asDrawable(), requests.as(File.class)}) {
            assertTrue(any instanceof GlideRequest);
        }
        GlideRequest<Drawable> request = requests.loadDrawable("file:///video.mp4");
        assertEquals("file:///video.mp4", field(request, "model"));
        RequestOptions options = request.getMutableRequestOptions();
        assertTrue(options instanceof GlideRequestOptions);
        DiskCacheStrategy disk = new DiskCacheStrategy();
        assertSame(request, request.diskCacheStrategy(disk).dontAnimate(true));
        assertSame(options, request.getMutableRequestOptions());
        assertSame(disk, field(options, "diskCacheStrategy"));
        assertEquals(true, field(options, "dontAnimate"));

        // a copy is a GlideRequest with its own options: changing them leaves the original's alone
        GlideRequest<Drawable> copy = request.copy();
        assertNotSame(request, copy);
        assertNotSame(options, copy.getMutableRequestOptions());
        assertTrue(copy.getMutableRequestOptions() instanceof GlideRequestOptions);
        copy.diskCacheStrategy(new DiskCacheStrategy()).dontAnimate(false);
        assertSame(disk, field(options, "diskCacheStrategy"));
        assertEquals(true, field(options, "dontAnimate"));

        // plain options (from a plain request manager) are wrapped into GlideRequestOptions by either call, keeping what was set
        for (int i = 0; i < 2; i++) {
            GlideRequest<Drawable> plain = new GlideRequest<>(null, new RequestManager(null, new ConnectivityMonitor(), new RequestTracker(), context), Drawable.class, context);
            assertFalse(plain.getMutableRequestOptions() instanceof GlideRequestOptions);
            plain.getMutableRequestOptions().override(100, 50);
            assertSame(plain, i == 0 ? plain.diskCacheStrategy(disk) : plain.dontAnimate(true));
            assertTrue(plain.getMutableRequestOptions() instanceof GlideRequestOptions);
            assertEquals(100, field(plain.getMutableRequestOptions(), "overrideWidth"));
            assertEquals(i == 0 ? disk : true, field(plain.getMutableRequestOptions(), i == 0 ? "diskCacheStrategy" : "dontAnimate"));
        }
    }

    // Reads a private field (the stand-ins keep request state but show none of it)
    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
    }
}
