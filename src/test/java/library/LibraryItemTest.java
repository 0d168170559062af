/*
 * Builds a video item, derives a copy with a thumbnail and a manual lock, and checks that
 * toBuilder keeps the concrete kind and every field not set again. ItemBuilder is the video kind
 * and carries a duration; ItemBuilderFactory is the image kind. The visitor calls a separate
 * method for each kind, and the order of the recorded list proves which method each item reached.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Size;

import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library items as the library changes them: a new thumbnail or lock gives a changed copy. */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemTest {

    @Test
    public void aChangedCopyKeepsItsKindAndValues() {
        ItemBuilder video = ItemBuilder.builder()
                .setId("clip")
                .setUri(Uri.parse("file:///media/clip.mp4"))
                .setDate(new Date(1000L))
                .setMimeType("video/mp4")
                .setSizeBytes(4096L)
                .setDurationMs(60_000L)
                .setSizeInPixels(new Size(1920, 1080))
                .build();
        // A freshly built item has no thumbnail and starts unlocked.
        assertNull(video.getThumbnailUri());
        assertEquals(LibraryItemLockState.UNLOCKED, video.getLockState());

        LibraryItem copy = video.toBuilder()
                .setThumbnailUri(Uri.parse("file:///.thumbnails/clip.jpg"))
                .setLockState(LibraryItemLockState.LOCKED_MANUAL)
                .build();

        // toBuilder on a video builds a video again, so the cast to ItemBuilder holds and the
        // 60-second duration survives the copy.
        assertTrue(copy instanceof ItemBuilder);
        assertEquals(60_000L, ((ItemBuilder) copy).getDurationMs());
        assertEquals(4096L, copy.getSizeBytes());
        assertEquals(new Size(1920, 1080), copy.getSizeInPixels());
        assertEquals(Uri.parse("file:///media/clip.mp4"), copy.getUri());
        assertEquals(LibraryItemLockState.LOCKED_MANUAL, copy.getLockState());
        // Rebuilding an item with no changes must give an item equal to it.
        assertEquals(copy, copy.toBuilder().build());

        // An image that is built, copied and given a size stays an ItemBuilderFactory.
        LibraryItem photo = ItemBuilderFactory.builder().setId("shot").build().toBuilder().setSizeBytes(10L).build();
        assertTrue(photo instanceof ItemBuilderFactory);

        List<LibraryItem> visited = new ArrayList<>();
        ItemVisitor visitor = new ItemVisitor() {
            @Override
            public void visitVideo(ItemBuilder item) {
                visited.add(item);
            }

            @Override
            public void visitImage(ItemBuilderFactory item) {
                // visitImage adds a null before the item. The list order of video, null, image
                // then shows which method each item reached.
                visited.add(null);
                visited.add(item);
            }
        };
        copy.accept(visitor);
        photo.accept(visitor);
        assertSame(copy, visited.get(0));
        assertNull(visited.get(1));
        assertSame(photo, visited.get(2));
    }
}
