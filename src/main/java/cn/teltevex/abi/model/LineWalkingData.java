package cn.teltevex.abi.model;

import java.util.List;

/**
 * Line-walking sensor points for the page, as JSON (Jackson):
 * {"rows":[{"time":0.0,"data":{"ir1":"1","ir2":"0","ir3":"1","ir4":"0","ir5":"0"}}]}.
 */
public class LineWalkingData {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public static class Rows {
        private float time;
        private Data data;

        public Rows(float time, Data data) {
            this.time = time;
            this.data = data;
        }

        public float getTime() {
            return time;
        }

        public Data getData() {
            return data;
        }

        /**
         * The five infrared readings of one point; null for a point the car did not answer.
         */
        public static class Data {
            private String ir1;
            private String ir2;
            private String ir3;
            private String ir4;
            private String ir5;

            public Data(String ir1, String ir2, String ir3, String ir4, String ir5) {
                this.ir1 = ir1;
                this.ir2 = ir2;
                this.ir3 = ir3;
                this.ir4 = ir4;
                this.ir5 = ir5;
            }

            public String getIr1() {
                return ir1;
            }

            public String getIr2() {
                return ir2;
            }

            public String getIr3() {
                return ir3;
            }

            public String getIr4() {
                return ir4;
            }

            public String getIr5() {
                return ir5;
            }
        }
    }
}
