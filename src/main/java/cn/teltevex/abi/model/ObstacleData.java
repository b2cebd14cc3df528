package cn.teltevex.abi.model;

import java.util.List;

/**
 * Obstacle sensor points for the page, as JSON (Jackson):
 * {"rows":[{"time":0.0,"leftVal":"1","rightVal":"0"}]}.
 */
public class ObstacleData {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public static class Rows {
        private float time;
        private String leftVal;
        private String rightVal;

        public Rows(float time, String leftVal, String rightVal) {
            this.time = time;
            this.leftVal = leftVal;
            this.rightVal = rightVal;
        }

        public float getTime() {
            return time;
        }

        public String getLeftVal() {
            return leftVal;
        }

        public String getRightVal() {
            return rightVal;
        }
    }
}
