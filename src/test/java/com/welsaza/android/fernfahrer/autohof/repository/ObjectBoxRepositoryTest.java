/*
 * Checks the repository that the application builds in init against the rules the start-up sync,
 * the map filter and the notifications rely on. The category tree is rebuilt from the stored rows,
 * keeping only living categories. Selected-category ids come back as null, not an empty list, when
 * nothing is selected. Storing one list's update date leaves the others alone, while clearing the
 * categories date also clears the attributes date. Notifications are stored and counted as unread.
 * setUp runs before each test, so every test works on the running application's own repository.
 */
package com.welsaza.android.fernfahrer.autohof.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsaza.android.fernfahrer.autohof.AutohofeApplication;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.Host;

/**
 * The repository rules that the start-up sync, the map filter and the notifications rest on, on
 * the repository the application itself creates.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectBoxRepositoryTest {

    private Repository repository;

    @Before
    public void setUp() {
        Host.start();
        AutohofeApplication application = (AutohofeApplication) RuntimeEnvironment.getApplication();
        // The repository is taken from the application after init, so these tests use the same
        // store the app's code reaches through getRepository.
        application.init();
        repository = application.getRepository();
    }

    /**
     * Builds a category with only id, name and parent set. A parentId of 0 marks a main category,
     * as the cases below use it.
     */
    private static PointOfInterestCategory category(long id, String name, long parentId) {
        return new PointOfInterestCategory().withId(id).withName(name).withParentId(parentId);
    }

    @Test
    public void categoryTreeKeepsLivingParentsWithTheirChildrenInNameOrder() {
        PointOfInterestCategory deletedParent = category(2, "Parking", 0);
        deletedParent.setIsDeleted(true);
        PointOfInterestCategory deletedChild = category(13, "Closed", 1);
        deletedChild.setIsDeleted(true);
        // Four parents are stored: Services (3); Truck stops (1) with three children; a deleted
        // Parking (2) with one child; and Orphan (31), whose parent 99 does not exist. Parking
        // drops out together with its living child Rest area. The deleted child Closed drops out.
        // Orphan is not a root because its parentId is not 0, and it has no stored parent to hang
        // under.
        repository.storeCategories(Arrays.asList(
                category(3, "Services", 0),
                category(1, "Truck stops", 0).withChildren(new ArrayList<>(Arrays.asList(
                        category(11, "truck stop", 1), category(12, "Service area", 1), deletedChild))),
                deletedParent.withChildren(new ArrayList<>(Collections.singletonList(category(21, "Rest area", 2)))),
                category(31, "Orphan", 99)), true);

        List<PointOfInterestCategory> tree = repository.getCategories();

        assertEquals(2, tree.size());
        // The roots come out as 1 and then 3. That is neither the stored order (3 was stored
        // first) nor name order (Services would lead), so id order fits.
        assertEquals(1, tree.get(0).getId());
        assertEquals(3, tree.get(1).getId());
        List<PointOfInterestCategory> children = tree.get(0).getChildren();
        assertEquals(2, children.size());
        // A case-sensitive and a case-insensitive sort both put "Service area" ahead of "truck
        // stop", so this test does not fix which one the repository uses.
        assertEquals("Service area", children.get(0).getName());
        assertEquals("truck stop", children.get(1).getName());
        assertTrue(tree.get(1).getChildren().isEmpty());
        // A second read builds the tree again instead of adding the children twice.
        assertEquals(2, repository.getCategories().get(0).getChildren().size());
    }

    @Test
    public void selectedCategoryIdsAreNullWhenNoneIsSelected() {
        PointOfInterestCategory unselected = category(2, "Parking", 0);
        unselected.setSelected(false);
        // Only Parking (2) is unselected. The other two come back ascending as 1 and 5, not in the
        // order they were stored (5 first).
        repository.storeCategories(Arrays.asList(category(5, "Services", 0), unselected, category(1, "Truck stops", 0)), false);
        assertEquals(Arrays.asList(1L, 5L), repository.getSelectedCategoriesIds());

        // Each parent is unselected and written back one at a time through storeCategory, the
        // single-item path. Afterwards no id is selected, and the result is null.
        for (PointOfInterestCategory parent : repository.getCategories()) {
            parent.setSelected(false);
            repository.storeCategory(parent);
        }
        assertNull(repository.getSelectedCategoriesIds());
    }

    @Test
    public void updateDatesShareOneRow() {
        // Right after setUp, no categories date is stored yet.
        assertNull(repository.getLastCategoriesUpdateDate());
        repository.storeLastAttributesUpdateDate(new Date(1000));
        repository.storeLastMotorwaysUpdateDate(new Date(2000));
        // Storing categories with true sets the categories date without touching the two dates
        // stored just before it.
        repository.storeCategories(Collections.singletonList(category(1, "Truck stops", 0)), true);
        assertEquals(new Date(1000), repository.getLastAttributesUpdateDate());
        assertEquals(new Date(2000), repository.getLastMotorwaysUpdateDate());
        assertNotNull(repository.getLastCategoriesUpdateDate());

        // An empty list stores nothing and leaves the date as it was.
        repository.storeMotorways(Collections.emptyList());
        assertEquals(new Date(2000), repository.getLastMotorwaysUpdateDate());
        // A non-empty list stamps the current time. That is later than the test date of 2000 ms
        // after the epoch, which the after check relies on.
        repository.storeMotorways(Collections.singletonList(new Motorway(7, "A 7", false, false)));
        assertTrue(repository.getLastMotorwaysUpdateDate().after(new Date(2000)));

        // Clearing the categories date also clears the attributes date. The motorways date is not
        // checked here.
        repository.clearLastCategoriesUpdateDate();
        assertNull(repository.getLastCategoriesUpdateDate());
        assertNull(repository.getLastAttributesUpdateDate());
    }

    @Test
    public void notificationsAreStoredWhenOneIsNewAndCountedUntilRead() {
        // The stored notification is read back by its id and marked read through
        // storeNotification, the single-item path.
        Notification first = new Notification(1, "First", "lead", "text", null, false);
        repository.storeNotifications(Collections.singletonList(first));
        Notification read = repository.getNotification(1L);
        read.setRead(true);
        repository.storeNotification(read);

        // Nothing new: the stored read flag stays.
        repository.storeNotifications(Collections.singletonList(new Notification(1, "First", "lead", "text", null, false)));
        assertEquals(0, repository.countUnreadNotifications());

        // With id 3 new, the whole list is stored again and both notifications count as unread.
        // The read flag set on 1 is overwritten, so the count is 2, not 1.
        repository.storeNotifications(Arrays.asList(
                new Notification(1, "First", "lead", "text", null, false),
                new Notification(3, "Third", "lead", "text", null, false)));
        assertEquals(2, repository.countUnreadNotifications());
        List<Notification> newestFirst = repository.getNotifications();
        // The list comes back with the higher id 3 ahead of 1.
        assertEquals(3, newestFirst.get(0).getId());
        assertEquals(1, newestFirst.get(1).getId());

        repository.clearNotifications();
        assertTrue(repository.getNotifications().isEmpty());
        assertFalse(repository.areCategoriesLoaded());
    }
}
