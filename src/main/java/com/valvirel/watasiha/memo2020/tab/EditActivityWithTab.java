package com.valvirel.watasiha.memo2020.tab;

import com.valvirel.watasiha.memo2020.EditActivity;

/**
 * The editor opened in tab mode. Like EditActivity it edits the memo given by the
 * "component_id" extra.
 */
public class EditActivityWithTab extends EditActivity {
}
