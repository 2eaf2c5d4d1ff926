/*
 * A token type that adds nothing beyond Token's string constructor.
 */
package net.tortavia.weibo.net;

public class RequestToken extends Token {
    public RequestToken(String string) {
        super(string);
    }
}
