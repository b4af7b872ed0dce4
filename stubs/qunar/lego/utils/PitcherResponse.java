// Stand-in for the in-house HTTP library qunar.lego.utils (not served): a response, or the error.
package qunar.lego.utils;

public class PitcherResponse {
    public int respcode;
    public Exception e;
    public byte[] content;
}
