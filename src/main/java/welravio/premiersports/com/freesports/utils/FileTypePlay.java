/*
 * Lists three play kinds; the constants are lowercase, so valueOf needs lowercase input.
 */
package welravio.premiersports.com.freesports.utils;

public enum FileTypePlay {
    live,
    vod,
    highlight
}
