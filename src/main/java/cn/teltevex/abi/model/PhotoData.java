package cn.teltevex.abi.model;

import java.util.List;

/**
 * Camera frames for the page, as JSON (fastjson):
 * {"rows":[{"dateTime":"yyyy-MM-dd HH:mm:ss","path":"..."}]}; a frame that failed has path "".
 */
public class PhotoData {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public static class Rows {
        private String path;
        private String dateTime;

        public Rows(String path, String dateTime) {
            this.path = path;
            this.dateTime = dateTime;
        }

        public String getPath() {
            return path;
        }

        public String getDateTime() {
            return dateTime;
        }
    }
}
