package im.actor.sdk.controllers.tools;

import android.net.Uri;

import java.util.List;

import im.actor.core.entity.PhoneBookContact;

/**
 * Receives what MediaPickerFragment (and the attach sheet's tabs) picked. Each screen overrides
 * the picks it asks for.
 */
public interface MediaPickerCallback {

    default void onUriPicked(Uri uri) {
    }

    default void onFilesPicked(List<String> paths) {
    }

    default void onPhotoPicked(String path) {
    }

    default void onPhotoCropped(String path) {
    }

    default void onVideoPicked(String path) {
    }

    default void onContactPicked(String name, List<String> phones, List<String> emails, byte[] avatar) {
    }

    default void onContactsPicked(PhoneBookContact[] contacts) {
    }

    default void onLocationPicked(double longitude, double latitude, String street, String place) {
    }
}
