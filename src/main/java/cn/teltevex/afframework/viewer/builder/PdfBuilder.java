/*
 * Builder with view type 3. Viewer passes its path type unchanged and its progress string, parsed
 * to an int with null as 0, as intent extras.
 */
package cn.teltevex.afframework.viewer.builder;

public class PdfBuilder extends Builder {

    private String progress;
    private int pathType;

    public PdfBuilder(){
        viewType = 3;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }
}
