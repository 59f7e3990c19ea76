package com.fendanix.videodownloader;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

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
        assertSame(context, field(requests, "b"));
        // the base API (a(Object), f(), g(), a(Class)) goes through the typed methods: every request is a GlideRequest
        for (k<?> any : new k<?>[] {requests.a("x"), requests.f(), requests.g(), requests.a(File.class)}) {
            assertTrue(any instanceof GlideRequest);
        }
        GlideRequest<Drawable> request = requests.loadDrawable("file:///video.mp4");
        assertEquals("file:///video.mp4", field(request, "model"));
        e options = request.a();
        assertTrue(options instanceof GlideRequestOptions);
        com.bumptech.glide.load.b.h disk = new com.bumptech.glide.load.b.h();
        assertSame(request, request.diskCacheStrategy(disk).dontAnimate(true));
        assertSame(options, request.a());
        assertSame(disk, field(options, "diskCacheStrategy"));
        assertEquals(true, field(options, "dontAnimate"));

        // a copy is a GlideRequest with its own options: changing them leaves the original's alone
        GlideRequest<Drawable> copy = request.copy();
        assertNotSame(request, copy);
        assertNotSame(options, copy.a());
        assertTrue(copy.a() instanceof GlideRequestOptions);
        copy.diskCacheStrategy(new com.bumptech.glide.load.b.h()).dontAnimate(false);
        assertSame(disk, field(options, "diskCacheStrategy"));
        assertEquals(true, field(options, "dontAnimate"));

        // plain options (from a plain request manager) are wrapped into GlideRequestOptions by either call, keeping what was set
        for (int i = 0; i < 2; i++) {
            GlideRequest<Drawable> plain = new GlideRequest<>(null, new l(null, new h(), new m(), context), Drawable.class, context);
            assertFalse(plain.a() instanceof GlideRequestOptions);
            plain.a().a(100, 50);
            assertSame(plain, i == 0 ? plain.diskCacheStrategy(disk) : plain.dontAnimate(true));
            assertTrue(plain.a() instanceof GlideRequestOptions);
            assertEquals(100, field(plain.a(), "overrideWidth"));
            assertEquals(i == 0 ? disk : true, field(plain.a(), i == 0 ? "diskCacheStrategy" : "dontAnimate"));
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
