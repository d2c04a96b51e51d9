/*
 * Reads every stored Favorite through the static DBFavoriteUtil helper and through the DAO from
 * getUtil(), logging each record with Logger.d instead of asserting anything.
 */
package com.qualatec.nciyuan.test.db;

import android.test.AndroidTestCase;

import com.qualatec.nciyuan.db.DBFavoriteUtil;
import com.qualatec.nciyuan.log.Logger;
import com.qualatec.nciyuan.vo.Favorite;

import java.sql.SQLException;
import java.util.List;

public class DbTest extends AndroidTestCase{


    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testAddFavorite(){
    }


    public void testFindFavorite(){
        List<Favorite> fs = DBFavoriteUtil.queryAllFavorites();
        for (Favorite f : fs) {
            Logger.d(f.toString());
        }
    }

    public void testFindFavoriteForAll(){
        try {
            // queryForAll declares SQLException; it is caught and printed here, so a database
            // error still leaves this test passing.
            List<Favorite> fs = DBFavoriteUtil.getUtil().getFavoriteDao().queryForAll();
            for (Favorite f : fs) {
                Logger.d(f.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
