// Stand-in for the company server, which can't be had (see README): a part of its codes.
package companyserver;

/**
 * One part of the server (login, contacts, work bench ...). Every public class of this package
 * whose name ends in "Part" and that implements this is found and registered when the server
 * starts, so a part is added as a file of its own.
 */
public interface Part {
    /** Registers the part's codes and paths (server.code, server.route) and anything it starts. */
    void register(CompanyServer server) throws Exception;
}
