/*
 * A JUnit rule that starts stubs/agent_stub.py before each test and reads its URL from the first
 * output line. It keeps the later lines in log and publishes the URL through the agent.url system
 * property. after() prints the log, stops the process and clears the property.
 */
package kr.co.solsavel.report

import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** Runs stubs/agent_stub.py on a free port and points the app at it (system property agent.url). */
class AgentStub(private vararg val users: String) : ExternalResource() {
    val log = CopyOnWriteArrayList<String>()
    lateinit var url: String
    private lateinit var process: Process

    public override fun before() {
        val photos = Files.createTempDirectory("agent-photos").toString()
        // Port 0 leaves the choice of port to the stub. Each user passed to the constructor adds a
        // --user pair.
        val cmd = listOf("python3", "stubs/agent_stub.py", "--port", "0", "--photos", photos) + users.flatMap { listOf("--user", it) }
        process = ProcessBuilder(cmd).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader()
        // The first line must contain an http URL, or else before() fails.
        url = Regex("http://\\S+").find(out.readLine() ?: "")?.value ?: error("agent stub did not start")
        // A daemon reader drains the rest of the output into log. log is a copy-on-write list
        // because tests read it while this thread appends.
        thread(isDaemon = true) { out.forEachLine { log.add(it) } }
        System.setProperty(AGENT_URL_PROPERTY, url)
    }

    public override fun after() {
        log.forEach { println("agent| $it") }
        process.destroy()
        System.clearProperty(AGENT_URL_PROPERTY)
    }

    /** The code that auth/request-code "mailed" to this address. */
    fun code(email: String) = log.last { it.startsWith("CODE $email ") }.substringAfterLast(' ')

    /**
     * Counts lines, not occurrences: a line that holds the fragment twice counts once.
     */
    fun logged(fragment: String) = log.count { fragment in it }
}
