package app.base;

public interface BaseChannel {
    String getGroup();
    int getIndex();
    String getName();
    String getTvgId();
}
