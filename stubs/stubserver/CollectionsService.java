package stubserver;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiPair;
import im.actor.core.api.rpc.RequestLoadCollectionData;
import im.actor.core.api.rpc.ResponseLoadCollectionData;
import im.actor.core.network.parser.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

/**
 * The stand-in server's collections (see StubServer): JSON values kept by collection type, which
 * the app loads with RequestLoadCollectionData: the occasions of the official calendar (type 2; a
 * brand may have a type of its own), the Islamic month offsets (type 3, one JSON array) and the
 * sticker packs (type 4). The server starts with a few official holidays, {@link #putOccasion} adds
 * one, and with one sticker pack of its own placeholder images (stubs/stubserver/stickers, from
 * the working folder), kept as files. Asked for zip, the answer travels gzipped inside an answer
 * of its own kind.
 */
public class CollectionsService {

    static final int OCCASIONS = 2;
    private static final int STICKERS = 4;
    private static final int PERSIAN = 1;
    private static final int GREGORIAN = 2;

    private final Map<Integer, List<String>> collections = new HashMap<>();

    CollectionsService(StubServer server, FilesService files) throws IOException {
        putOccasion(PERSIAN, 1, 1, "Nowruz", true);
        putOccasion(PERSIAN, 1, 13, "Nature Day", true);
        putOccasion(PERSIAN, 11, 22, "Victory of the Revolution", true);
        putOccasion(GREGORIAN, 1, 1, "New Year's Day", false);
        putStickerPack(files, "Shapes", Paths.get("stubs", "stubserver", "stickers"));
        server.on(RequestLoadCollectionData.HEADER, this::load);
    }

    /**
     * The pack of the images in the folder, in name order; its JSON gives each sticker's id and
     * file.
     */
    private void putStickerPack(FilesService files, String title, Path folder) throws IOException {
        List<String> packs = collections.computeIfAbsent(STICKERS, k -> new ArrayList<>());
        List<String> stickers = new ArrayList<>();
        try (Stream<Path> images = Files.list(folder)) {
            for (Path image : images.sorted().collect(Collectors.toList())) {
                byte[] data = Files.readAllBytes(image);
                ApiFileLocation location = files.put(data);
                stickers.add(String.format("{\"id\":%d,\"fileId\":%d,\"accessHash\":%d,\"fileSize\":%d}",
                        stickers.size() + 1, location.getFileId(), location.getAccessHash(), data.length));
            }
        }
        packs.add(String.format("{\"id\":%d,\"title\":\"%s\",\"stickers\":[%s]}", packs.size() + 1, title,
                String.join(",", stickers)));
    }

    /**
     * An occasion of the official calendar, on a day of the given calendar (1 Persian, 2
     * Gregorian, 3 Hijri); its id is its place in the collection.
     */
    public synchronized void putOccasion(int calendarType, int month, int day, String description, boolean holiday) {
        List<String> list = collections.computeIfAbsent(OCCASIONS, k -> new ArrayList<>());
        list.add(String.format("{\"id\":%d,\"calendarType\":%d,\"month\":%d,\"day\":%d,\"persianDescription\":\"%s\","
                + "\"englishDescription\":\"%s\",\"isHoliday\":%b}", list.size() + 1, calendarType, month, day, description,
                description, holiday));
    }

    private synchronized Response load(StubServer.Session session, RequestLoadCollectionData request) throws StubServer.RpcError {
        List<ApiPair> data = new ArrayList<>();
        for (String value : collections.getOrDefault(request.getCollectionType(), new ArrayList<>())) {
            data.add(new ApiPair(String.valueOf(data.size() + 1), value));
        }
        ResponseLoadCollectionData answer = new ResponseLoadCollectionData(data, null);
        if (!request.zip()) {
            return answer;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(zipped)) {
            out.write(answer.toByteArray());
        } catch (IOException e) {
            throw new StubServer.RpcError(500, "INTERNAL_ERROR", e.getMessage());
        }
        return new ResponseLoadCollectionData(new ArrayList<>(), zipped.toByteArray());
    }
}
