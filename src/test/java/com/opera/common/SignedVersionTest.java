/*
 * Checks SignatureVerifier against a freshly generated RSA key and AssetLineReader against an
 * asset packed into a temporary archive. The key asset holds the public exponent and modulus in
 * decimal, one per line, and the version string is signed with SHA1withRSA and passed as hex. The
 * second test checks that listed old files are deleted and that each trimmed, non-blank line
 * reaches the callback.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engine's signed version check, and its reading of an asset's lines. */
@RunWith(RobolectricTestRunner.class)
public class SignedVersionTest {
    @Test
    public void versionSignedWithTheKeyVerifiesAndNoOtherDoes() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        // Exponent first, then modulus, each as a decimal line ending in a newline.
        byte[] keyAsset = (key.getPublicExponent() + "\n" + key.getModulus() + "\n").getBytes();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("12.1.5".getBytes());
        // A 2048-bit key gives a 256-byte signature, which is 512 hex digits; zero-padding keeps
        // leading zero bytes that BigInteger would drop.
        String hex = String.format("%0512x", new BigInteger(1, signer.sign()));

        assertTrue(SignatureVerifier.verifySignature(new ByteArrayInputStream(keyAsset), "12.1.5", hex));
        // The same signature with a different version string must fail.
        assertFalse(SignatureVerifier.verifySignature(new ByteArrayInputStream(keyAsset), "12.1.6", hex));
    }

    @Test
    public void assetLinesReachTheEngineAfterTheirOldFilesAreDeleted() throws Exception {
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/files.txt"));
            // The padding and the empty line check that lines are trimmed and blanks skipped.
            zip.write(" page.html \n\nstyle.css\n".getBytes());
        }
        // addAssetPath is not public API, so it is reached by reflection; this makes the archive's
        // assets visible to the activity.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
        File dir = Files.createTempDirectory("old").toFile();
        File old = new File(dir, "page.html");
        old.createNewFile();
        Engine.clear();

        // With true as the second argument, the old copy of a listed file in dir is gone
        // afterwards, as the assert below shows.
        AssetLineReader.readAssetLines("files.txt", true, dir.getPath(), new LineCallback());

        assertFalse(old.exists());
        assertEquals(List.of("LineCallback.onLine(page.html)", "LineCallback.onLine(style.css)"), Engine.callsTo("LineCallback"));
    }
}
