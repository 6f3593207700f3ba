package com.dradator.shopcore.manager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import support.Shop;

/** J1: the app's start sends its signed config requests to the shop server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRequestsSkinAndLanguages() {
        Shop.start();
        Shop.waitFor(() -> served("/api/prod/sqlangchoose") && served("/api/prod/shopStyleConfig"));
    }

    private static boolean served(String path) {
        List<Map<String, String>> requests = Shop.server().requests();
        for (Map<String, String> r : requests) {
            if (path.equals(r.get("path"))) {
                return true;
            }
        }
        return false;
    }
}
