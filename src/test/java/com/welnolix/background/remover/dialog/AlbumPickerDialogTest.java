/*
 * Tests the album picker dialog against a MediaStoreProvider stub filled with small solid bitmaps.
 * setUp installs a fresh store and builds an activity. open() shows the dialog, records each
 * confirmed list in `confirmed`, and waits until both the folder strip and the photo grid hold
 * items. tapPhoto clicks one grid cell by adapter position. The tests cover folder grouping and
 * counts, switching folders, confirming a single photo with one tap, and multi mode, which stops
 * at nine photos and confirms them in the order they were picked.
 */
package com.welnolix.background.remover.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.model.Media.MediaFolder;
import com.welnolix.background.remover.model.Media.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.MediaStoreProvider;

/** The album picker over the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerDialogTest {
    private MediaStoreProvider store;
    private AppCompatActivity activity;
    /**
     * JUnit creates a new test instance for each test, so this starts empty every time; each
     * confirmation adds one list.
     */
    private final List<List<MediaItem>> confirmed = new ArrayList<>();

    @Before
    public void setUp() {
        store = MediaStoreProvider.install();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void addPhotos(String dir, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            // Each photo in a call gets its own grey: i = 1 gives 0xFF101010 and i = 10 gives
            // 0xFFA0A0A0.
            bitmap.eraseColor(0xFF000000 | (i * 0x101010));
            // Names restart at p0 in every directory, so only the directory tells two photos with
            // the same name apart.
            store.addPhoto(dir, "p" + i + ".png", bitmap);
        }
    }

    private AlbumPickerDialog open(boolean single) throws Exception {
        AlbumPickerDialog dialog = new AlbumPickerDialog(activity, single);
        dialog.setOnConfirmListener((picker, list) -> confirmed.add(list));
        dialog.show();
        // The grid must have laid out child views, because tapPhoto looks up view holders, and
        // those exist only for cells on screen.
        TestWaits.until("the scan", () -> dialog.folderAdapter != null && dialog.folderAdapter.getItemCount() > 0
                && dialog.binding.rvPhotos.getChildCount() > 0);
        return dialog;
    }

    private void tapPhoto(AlbumPickerDialog dialog, int position) throws Exception {
        // This returns null for a position that is not laid out, so callers may only tap cells
        // that are visible.
        RecyclerView.ViewHolder holder = dialog.binding.rvPhotos.findViewHolderForAdapterPosition(position);
        TestWaits.allowClick();
        holder.itemView.performClick();
        // The condition is always true; the wait returns as soon as TestWaits.until first checks
        // it.
        TestWaits.until("the tap", () -> true);
    }

    @Test
    public void listsFoldersAndPhotosOfTheMediaStore() throws Exception {
        addPhotos("DCIM/Camera", 2);
        addPhotos("Pictures/Screenshots", 1);
        AlbumPickerDialog dialog = open(true);

        List<String> names = new ArrayList<>();
        for (Object folder : dialog.folderAdapter.getItems()) {
            names.add(((MediaFolder) folder).getFolderName() + ":" + ((MediaFolder) folder).getSize());
        }
        // "All" first, then one folder per parent directory, newest first.
        assertEquals("[All:3, Screenshots:1, Camera:2]", names.toString());
        // Three photos in total, which is the count in the "All" entry that is selected first.
        assertEquals(3, dialog.mediaAdapter.getItemCount());
        // Screenshots was added last, so its only photo leads the newest-first grid.
        assertTrue(dialog.mediaAdapter.getItem(0).getPath().endsWith("Screenshots/p0.png"));
        assertEquals(View.GONE, dialog.binding.loadingView.getVisibility());

        // A folder tab shows that folder's photos.
        TestWaits.allowClick();
        // Position 2 is Camera, following the folder order asserted above.
        dialog.binding.rvFolders.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestWaits.until("the folder", () -> dialog.mediaAdapter.getItemCount() == 2);
        // Camera's p1 was stored after p0, so it comes first.
        assertTrue(dialog.mediaAdapter.getItem(0).getPath().endsWith("Camera/p1.png"));
    }

    @Test
    public void singleModeConfirmsOnePhotoOnTap() throws Exception {
        addPhotos("DCIM/Camera", 3);
        AlbumPickerDialog dialog = open(true);
        // The grid holds p2, p1, p0 in that order, so position 1 is p1.
        tapPhoto(dialog, 1);
        assertEquals(1, confirmed.size());
        assertEquals(1, confirmed.get(0).size());
        assertTrue(confirmed.get(0).get(0).getPath().endsWith("Camera/p1.png"));
    }

    @Test
    public void multiModeStopsAtNineAndConfirmsInOrder() throws Exception {
        // Eleven photos, so the grid has more than the nine that can be picked.
        addPhotos("DCIM/Camera", 11);
        AlbumPickerDialog dialog = open(true);
        dialog.binding.btnMultiple.performClick();
        // Right after switching to multi mode, nothing is picked, so the confirm button stays
        // hidden.
        assertEquals(View.GONE, dialog.binding.btnConfirm.getVisibility());
        for (int i = 0; i < 10; i++) {
            // Positions 0 to 9 hold p10 down to p1; the tenth tap (on p1) is refused because nine
            // are already picked.
            tapPhoto(dialog, i);
        }
        assertTrue(confirmed.isEmpty());
        assertEquals(9, dialog.mediaAdapter.getSelectedCount());
        assertEquals(View.VISIBLE, dialog.binding.btnConfirm.getVisibility());
        // A second tap on a selected photo takes it out again.
        tapPhoto(dialog, 0);
        assertEquals(8, dialog.mediaAdapter.getSelectedCount());
        // Picks p10 again, which puts it at the end of the pick order.
        tapPhoto(dialog, 0);

        TestWaits.allowClick();
        dialog.binding.btnConfirm.performClick();
        assertEquals(1, confirmed.size());
        List<MediaItem> list = confirmed.get(0);
        assertEquals(9, list.size());
        // Newest first in the grid: position 1 is p9; the re-picked photo is last.
        assertTrue(list.get(0).getPath().endsWith("p9.png"));
        assertTrue(list.get(8).getPath().endsWith("p10.png"));
    }
}
