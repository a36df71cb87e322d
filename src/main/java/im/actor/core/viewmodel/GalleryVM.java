package im.actor.core.viewmodel;

import im.actor.runtime.mvvm.ValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's files, and its photos and videos, that the attach screens offer, newest first.
 */
public class GalleryVM {

    private final ValueModel<List<SimpleFile>> simpleFilesPath = new ValueModel<>(new ArrayList<>());
    private final ValueModel<List<Media>> galleryMedia = new ValueModel<>(new ArrayList<>());

    public ValueModel<List<SimpleFile>> getSimpleFilesPath() {
        return simpleFilesPath;
    }

    public ValueModel<List<Media>> getGalleryMedia() {
        return galleryMedia;
    }
}
