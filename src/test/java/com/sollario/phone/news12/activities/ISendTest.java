/*
 * Exercises the photo submission form. openISend logs in, waits for the app's iSend data, opens
 * the drawer item, answers the storage permission and returns the form. choosePhoto then feeds the
 * form a gallery result, which MediaProvider resolves to a generated JPEG. Each test first gets a
 * fresh upload directory from useUploadDir and afterwards inspects what landed in it. sPhoto is
 * shared: choosePhoto creates it and MediaProvider reports its path, so the provider must not be
 * queried before choosePhoto has run.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ISendTest {

	/**
	 * Created on first use and then reused by later tests in the same JVM.
	 */
	private static File sPhoto;

	@Test
	public void chosenPhotoAndFormAreStoredByTheStandIn() throws Exception {
		File uploads = useUploadDir();
		ISendActivity isend = openISend();
		choosePhoto(isend);
		((EditText) isend.findViewById(R.id.send_photos_title)).setText("Flooded street");
		((EditText) isend.findViewById(R.id.send_photos_caption)).setText("Water on Main Street this morning");
		assertTrue(isend.findViewById(R.id.send_photos_submit).isEnabled());
		isend.findViewById(R.id.send_photos_submit).performClick();

		// The success toast marks the end of the submission; the directory is only read after it
		// appears.
		assertTrue(AppHost.idleUntil(() -> "Your photo has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()), 20000));
		File[] stored = uploads.listFiles();
		// Exactly one submission directory is expected, which holds because useUploadDir gave this
		// test an empty directory.
		assertEquals(1, stored.length);
		String fields = new String(Files.readAllBytes(new File(stored[0], "fields.json").toPath()), "UTF-8");
		assertTrue(fields, fields.contains("\"title\":\"Flooded street\"") && fields.contains("\"caption\":\"Water on Main Street this morning\""));
		assertTrue(fields, fields.contains("\"email\":\"user@example.com\"") && fields.contains("\"subject\":\"photo\""));
		// The image is stored with an index prefix before its file name. For example, a temp file
		// named beach123.jpg becomes image_0-beach123.jpg.
		assertTrue(new File(stored[0], "image_0-" + sPhoto.getName()).exists());
	}

	@Test
	public void emptyCaptionSendsNothing() throws Exception {
		File uploads = useUploadDir();
		ISendActivity isend = openISend();
		// Submit stays disabled with nothing filled in, and it is still disabled with a photo and
		// a title but no caption.
		assertFalse(isend.findViewById(R.id.send_photos_submit).isEnabled());
		choosePhoto(isend);
		((EditText) isend.findViewById(R.id.send_photos_title)).setText("Flooded street");

		assertFalse(isend.findViewById(R.id.send_photos_submit).isEnabled());
		// The condition is never true, so this idles for the whole limit. That gives any upload
		// that did start time to write before the directory is checked.
		AppHost.idleUntil(() -> false, 1000);
		assertEquals(0, uploads.list().length);
	}

	private static File useUploadDir() {
		// nanoTime gives each call its own directory, so uploads from earlier tests in the JVM are
		// not counted.
		File dir = new File("target/standin-uploads/isend-" + System.nanoTime());
		dir.mkdirs();
		// The test expects uploads under the directory named by this property, so the property is
		// set before anything is submitted.
		System.setProperty("standin.uploads", dir.getPath());
		return dir;
	}

	/** From the drawer's iSend item, through the storage permission request, to the form. */
	private static ISendActivity openISend() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		News12Application app = (News12Application) main.getApplication();
		// The drawer's iSend item is opened only after the application holds its iSend data.
		assertTrue(AppHost.idleUntil(() -> app._iSend != null, 20000));
		AppHost.openDrawerItem(main, item -> "isend".equals(item._type));
		assertEquals(56, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer permission requests, so the grant is recorded on the shadow
		// and the callback is called by hand with the same request code.
		main.onRequestPermissionsResult(56, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		return (ISendActivity) AppHost.next(5000);
	}

	/** Taps the photo area, picks "Choose Existing" and returns a gallery photo as Android's picker does. */
	private static void choosePhoto(ISendActivity isend) throws Exception {
		if (sPhoto == null) {
			sPhoto = File.createTempFile("beach", ".jpg");
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", sPhoto);
		}
		// Registering under the media store authority routes the content resolver's query for the
		// picked URI to MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		isend.findViewById(R.id.send_photos_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_existing).performClick();
		Intent chooser = shadowOf(isend).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Any media content URI works, because MediaProvider's query ignores its arguments.
		shadowOf(isend).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Android's media store, as far as the picker's result is read: a photo's file path. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns a single row whose single DATA column holds sPhoto's absolute path, whatever
			// the URI, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { sPhoto.getAbsolutePath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
