package com.welsaza.android.fernfahrer.autohof.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectBoxRepositoryTest {

    private ObjectBoxRepository repository;

    @Before
    public void setUp() {
        ObjectBox.init(RuntimeEnvironment.getApplication());
        repository = new ObjectBoxRepository();
    }

    @Test
    public void categoryTree() {
        repository.storeCategories(Arrays.asList(
                new PointOfInterestCategory().withId(1).withName("Food"),
                new PointOfInterestCategory().withId(2).withName("b child").withParentId(1),
                new PointOfInterestCategory().withId(3).withName("A child").withParentId(1)), true);
        List<PointOfInterestCategory> tree = repository.getCategories();
        assertEquals(1, tree.size());
        assertEquals("A child", tree.get(0).getChildren().get(0).getName());
        assertEquals(Arrays.asList(1L, 2L, 3L), repository.getSelectedCategoriesIds());
        repository.storeNotifications(Arrays.asList(new Notification(5, "t", "l", "x", null, false)));
        assertEquals(1, repository.countUnreadNotifications());
        assertEquals("l", repository.getNotification(5L).getLead());
        assertEquals(null, repository.getLastAttributesUpdateDate());
        repository.storeLastAttributesUpdateDate(new Date(1000));
        assertEquals(new Date(1000), repository.getLastAttributesUpdateDate());
    }
}
