package im.actor.core.entity;

import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack that the server offers: its title and its stickers.
 */
public class StickerPack {

    /**
     * The pack as the server's sticker collection holds it: id, title and the stickers.
     */
    public static StickerPack fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        JSONArray items = json.getJSONArray("stickers");
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            stickers.add(Sticker.fromJson(json.getInt("id"), items.getJSONObject(i)));
        }
        return new StickerPack(json.getString("title"), stickers);
    }

    private final String title;
    private final List<Sticker> stickers;

    public StickerPack(String title, List<Sticker> stickers) {
        this.title = title;
        this.stickers = stickers;
    }

    public String getTitle() {
        return title;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
