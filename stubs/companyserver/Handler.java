// Stand-in for the company server, which can't be had (see README): one request's answer.
package companyserver;

/** Answers one request: a gateway code, a plain form (*.do), a page or any other path. */
public interface Handler {
    Answer answer(Call call) throws Exception;
}
