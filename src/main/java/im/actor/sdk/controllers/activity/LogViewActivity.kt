/*
 * Shows log text in a scrolling view, where a spinner picks either a log file in the app's
 * external files directory or a live logcat stream. Each selection first tears down the previous
 * reader: it destroys any running logcat process, swaps in a fresh single-thread executor and
 * clears the text. It then starts a background task that reads lines and posts each append to the
 * main thread. The process and executor live in local variables shared by the spinner listener and
 * a lifecycle observer, which stops both when the activity is destroyed.
 */
package im.actor.sdk.controllers.activity

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.databinding.ActivityLogBinding
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LogViewActivity: AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getExternalFilesDir(null) can return null when shared storage is unavailable; the list
        // then stays empty and the activity finishes.
        val dir = AndroidContext.getContext().getExternalFilesDir(null)
        val logFiles = ArrayList<String>()
        if (dir != null) {
            // The list backs the spinner: position 0 is the file path and position 1 is the "now"
            // sentinel checked in onItemSelected.
            logFiles.add(dir.absolutePath + "/appLogs.log")
            logFiles.add("now")
        } else {
            finish()
        }
        // Declared var because onItemSelected replaces it after shutdownNow, and both the listener
        // and the lifecycle observer read whichever executor is current through this captured
        // variable.
        var logObserverExecutor = Executors.newSingleThreadScheduledExecutor()
        var logProcess: Process? = null
        // Views may only be touched on the main thread, so the background readers post every
        // append through this executor.
        val mainExecutor = ContextCompat.getMainExecutor(this)
        // On ON_DESTROY the logcat child process is killed and the reader thread is interrupted,
        // so neither outlives the activity.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                logProcess?.destroy()
                logObserverExecutor.shutdownNow()
            }
        })

        binding.logFilesSP.adapter = ArrayAdapter<String>(this,
            androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, logFiles)
        binding.logFilesSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                logProcess?.destroy()
                // A shut-down executor rejects new tasks, so a fresh one is created here before
                // anything is scheduled.
                if (!logObserverExecutor.isShutdown) {
                    logObserverExecutor.shutdownNow()
                    logObserverExecutor = Executors.newSingleThreadScheduledExecutor()
                }
                binding.logTV.text = ""

                // The position indexes logFiles directly; for example, position 1 yields "now".
                val file = logFiles[position]

                // "now" streams the live logcat output instead of a log file
                if (file == "now") {
                    try {
                        // Starts logcat as a child process whose stdout is read line by line on
                        // the executor.
                        val process = Runtime.getRuntime().exec("logcat")
                        logProcess = process
                        val bufferedReader =
                            BufferedReader(InputStreamReader(process.inputStream))

                        logObserverExecutor.execute {
                            do {
                                // readLine returns null at end of stream, and the elvis break ends
                                // the loop.
                                val log = bufferedReader.readLine() ?: break
                                // A line such as "D/Tag: Mqtt: connected" is appended once as
                                // "Mqtt: connected", then again in full by the post below.
                                if (log.contains("Mqtt:")) {
                                    mainExecutor.execute {
                                        binding.logTV.append(log.substring(
                                            log.indexOf("Mqtt:", 0), log.length))
                                        binding.logTV.append("\n")
                                    }
                                }
                                mainExecutor.execute {
                                    binding.logTV.append(log)
                                    binding.logTV.append("\n")
                                }
                                // The task runs on this same executor, so it cannot terminate
                                // while waiting, and each line therefore costs a pause of about 5
                                // ms. When shutdownNow interrupts the thread, this call throws and
                                // the task ends.
                                logObserverExecutor.awaitTermination(5, TimeUnit.MILLISECONDS)
                            } while (true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If exec or scheduling throws, the executor is replaced so the next
                        // selection can still schedule work.
                        if (!logObserverExecutor.isShutdown) {
                            logObserverExecutor.shutdownNow()
                            logObserverExecutor = Executors.newSingleThreadScheduledExecutor()
                        }
                    }
                } else {
                    val f = File(file)

                    if (f.exists()) {
                        val reader = FileReader(f)
                        val buffer = BufferedReader(reader)

                        var log = ""

                        // This loop has no pause, so the file is read as fast as lines arrive, and
                        // the reader is closed only once end of file is reached.
                        logObserverExecutor.execute {
                            do {
                                log = buffer.readLine() ?: break
                                log.let {
                                    if (it.contains("Mqtt:")) {
                                        mainExecutor.execute {
                                            binding.logTV.append(it.substring(
                                                it.indexOf("Mqtt:", 0), it.length))
                                            binding.logTV.append("\n")
                                        }
                                    }
                                    mainExecutor.execute {
                                        binding.logTV.append(it)
                                        binding.logTV.append("\n")
                                    }
                                }
                            } while (true)
                            buffer.close()
                        }
                    } else {
                        // For a missing file the text view stays empty, since it was cleared
                        // above.
                        Toast.makeText(this@LogViewActivity, "log not found $file", Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //unused
            }
        }

        // Scrolling movement combined with horizontal scrolling lets long log lines scroll
        // sideways instead of wrapping.
        binding.logTV.movementMethod = ScrollingMovementMethod()
        binding.logTV.setHorizontallyScrolling(true)

    }
}
