package kr.co.solsavel.report.data

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kr.co.solsavel.report.AgentStub
import kr.co.solsavel.report.AppTestBase.Companion.EMAIL
import kr.co.solsavel.report.AppTestBase.Companion.PASSWORD
import kr.co.solsavel.report.model.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Tests Repository against an in-memory Room database and the stub agent, without any UI. Each
 * test starts with one project, P1. flush, resend and createFromQuote are called before and after
 * connect and login, so each gate is checked in turn, and uploads are counted from the stub's log.
 * Deletion is observed through Robolectric's content resolver shadow.
 */
@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    @get:Rule val agent = AgentStub("$EMAIL:$PASSWORD")
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDb
    private lateinit var repo: Repository

    @Before fun open() {
        // A fresh in-memory database per test, in place of AppDb.get, means no rows carry over and
        // close() releases it.
        db = Room.inMemoryDatabaseBuilder(ctx, AppDb::class.java).build()
        repo = Repository(db.queue(), db.projects(), ctx)
        runBlocking { repo.saveProject(ProjectRow("P1", "세진전자")) }
    }

    @After fun close() = db.close()

    private fun file(name: String, bytes: ByteArray = byteArrayOf(1, 2, 3)) = File(ctx.filesDir, name).apply { writeBytes(bytes) }

    /**
     * Queues a photo for P1 through the repository and returns its id, which the resend test
     * passes to markUploaded.
     */
    private fun queue(path: String, imported: Boolean = false) = runBlocking {
        repo.enqueue(QueuedPhoto(projectId = "P1", localPath = path, category = "서버 장비 전면", caption = "", serial = "",
            device = "1번 서버", order = 1, imported = imported))
    }

    private fun sent() = agent.logged("/phone/P1/photo 200")

    @Test fun flushSendsNothingOfflineUnauthorisedOrWithSyncOffAndMarksOnlyWhatUploaded() = runBlocking {
        queue(Uri.fromFile(file("a.jpg")).toString())
        // Points at a file that is never written, so its upload cannot read any bytes.
        queue(Uri.fromFile(File(ctx.filesDir, "missing.jpg")).toString())
        assertEquals(0, repo.flush("P1"))                      // never connected
        repo.connect(agent.url)
        // Connected but not logged in, every upload is refused, so none counts.
        assertEquals(0, repo.flush("P1"))                      // no token: every upload refused
        repo.login(EMAIL, PASSWORD)
        repo.setSync("P1", false)
        assertEquals(0, repo.flush("P1"))
        assertEquals(0, sent())
        repo.setSync("P1", true)
        // With sync back on, only the readable file is sent and marked, and the missing one stays
        // queued.
        assertEquals(1, repo.flush("P1"))                      // the unreadable file stays pending
        assertEquals(1, repo.pendingCount("P1"))
        assertEquals(1, sent())
    }

    @Test fun resendResetsEveryPhotoEvenWhenNothingCanBeSent() = runBlocking {
        repeat(2) { db.queue().markUploaded(queue(Uri.fromFile(file("p$it.jpg")).toString())) }
        repo.setSync("P1", false)
        // Resend puts both photos back to pending before trying, so with sync off it sends 0 and
        // leaves 2 pending.
        assertEquals(0, repo.resend("P1"))
        assertEquals(2, repo.pendingCount("P1"))
    }

    @Test fun deleteProjectRemovesRowsAndOwnPhotosButKeepsImportedFiles() = runBlocking {
        // A content URI of a photo the app owns, while the imported one below must be left in
        // place.
        val own = "content://media/external/images/media/7"
        queue(own)
        queue("content://media/external/images/media/8", imported = true)
        repo.deleteProject("P1")
        // Only the non-imported URI is handed to the content resolver for deletion.
        assertEquals(listOf(Uri.parse(own)), shadowOf(ctx.contentResolver).deletedUris)
        assertEquals(0, repo.totalCount("P1"))
        assertTrue(repo.allProjects().isEmpty())
    }

    @Test fun devicesRoundTripAndBadJsonGivesNoDevices() {
        val devices = listOf(Device("서버", "R650", "랙 3", 2), Device("케이블", bulk = true))
        assertEquals(devices, repo.decodeDevices(repo.encodeDevices(devices)))
        // Malformed JSON decodes to an empty list instead of throwing.
        assertEquals(emptyList<Device>(), repo.decodeDevices("{not json"))
    }

    @Test fun createFromQuoteNamesThePdfByItsHeaderAndReportsTheAgentsDetail() = runBlocking {
        // Gives the message of the exception createFromQuote throws for these bytes, or null when
        // it succeeds.
        fun fails(bytes: ByteArray) = runCatching { runBlocking { repo.createFromQuote(Uri.fromFile(file("q", bytes))) } }.exceptionOrNull()?.message
        // Before connect, the not-connected message comes first, whatever the bytes are.
        assertEquals("서버에 연결되어 있지 않습니다. VM 접속 후 다시 시도하세요.", fails(byteArrayOf(1)))
        repo.connect(agent.url)
        repo.login(EMAIL, PASSWORD)
        // Bytes starting with %PDF-1.7 get a PDF-specific message, while a bare %PDF header on the
        // next line gets the generic unreadable message.
        assertEquals("PDF 견적서(quote.pdf)는 여기서 읽지 않습니다. .xlsx 견적서를 쓰세요", fails("%PDF-1.7".toByteArray()))
        assertEquals("견적서(.xlsx)를 읽을 수 없습니다", fails("%PDF".toByteArray()))
        // A real workbook yields a row whose devices and customer come from the sheet, and the row
        // is saved to the projects table.
        val row = repo.createFromQuote(Uri.fromFile(File("src/test/resources/quote.xlsx")))
        assertEquals(listOf(Device("서버", "Dell PowerEdge R650", qty = 2), Device("케이블", "DAC 케이블", qty = 4)), repo.decodeDevices(row.devicesJson))
        assertEquals("한빛은행", db.projects().get(row.id)?.customer)
    }
}
