/*
 * Starts DongBanBe, DongDanhBa and DongTinNhan as activities and looks up one view id in each, so
 * a wrong layout makes findViewById return null and fails.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

// J10: each row screen shows its row layout.
public class DongTest extends IChatTest {
    @Test
    public void rowScreensShowTheirLayouts() {
        assertNotNull(Robolectric.setupActivity(DongBanBe.class).findViewById(R.id.textViewThoiGianBanBe));
        assertNotNull(Robolectric.setupActivity(DongDanhBa.class).findViewById(R.id.textViewTenDanhBa));
        assertNotNull(Robolectric.setupActivity(DongTinNhan.class).findViewById(R.id.txtDaXem));
    }
}
