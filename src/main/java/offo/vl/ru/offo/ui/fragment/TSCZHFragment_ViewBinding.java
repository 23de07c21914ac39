/*
 * Connects TSCZHFragment's view fields to the views inside an inflated layout and clears them
 * again. The constructor looks up each of the fifteen ids in source with required lookups, so a
 * layout lacking any of them fails at bind time instead of leaving a null field. unbind then nulls
 * those same fields and drops the target.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class TSCZHFragment_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind; a null value marks the bindings as cleared.
	 */
	private TSCZHFragment target;

	public TSCZHFragment_ViewBinding(TSCZHFragment target, View source) {
		this.target = target;

		target.coldWaterArea = Utils.findRequiredView(source, R.id.coldWaterArea, "field 'coldWaterArea'");
		target.hotWaterArea = Utils.findRequiredView(source, R.id.hotWaterArea, "field 'hotWaterArea'");
		target.electroArea = Utils.findRequiredView(source, R.id.electroArea, "field 'electroArea'");
		target.gasArea = Utils.findRequiredView(source, R.id.gasArea, "field 'gasArea'");
		target.heaterArea = Utils.findRequiredView(source, R.id.heaterArea, "field 'heaterArea'");
		// The typed lookups also check that these ids are TextViews, since the fragment calls
		// setText and getText on them.
		target.coldWaterSms = Utils.findRequiredViewAsType(source, R.id.coldWaterSms, "field 'coldWaterSms'", TextView.class);
		target.hotWaterSms = Utils.findRequiredViewAsType(source, R.id.hotWaterSms, "field 'hotWaterSms'", TextView.class);
		target.electroSms = Utils.findRequiredViewAsType(source, R.id.electroSms, "field 'electroSms'", TextView.class);
		target.gasSms = Utils.findRequiredViewAsType(source, R.id.gasSms, "field 'gasSms'", TextView.class);
		target.heaterSms = Utils.findRequiredViewAsType(source, R.id.heaterSms, "field 'heaterSms'", TextView.class);
		target.coldWaterCompanyString = Utils.findRequiredViewAsType(source, R.id.coldWaterCompanyString, "field 'coldWaterCompanyString'", TextView.class);
		target.hotWaterCompanyString = Utils.findRequiredViewAsType(source, R.id.hotWaterCompanyString, "field 'hotWaterCompanyString'", TextView.class);
		target.electroCompanyString = Utils.findRequiredViewAsType(source, R.id.electroCompanyString, "field 'electroCompanyString'", TextView.class);
		target.gasCompanyString = Utils.findRequiredViewAsType(source, R.id.gasCompanyString, "field 'gasCompanyString'", TextView.class);
		target.heaterCompanyString = Utils.findRequiredViewAsType(source, R.id.heaterCompanyString, "field 'heaterCompanyString'", TextView.class);
	}

	@Override
	public void unbind() {
		TSCZHFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing the fields lets the fragment drop its view references; any fragment method that
		// then touches these views would hit null.
		target.coldWaterArea = null;
		target.hotWaterArea = null;
		target.electroArea = null;
		target.gasArea = null;
		target.heaterArea = null;
		target.coldWaterSms = null;
		target.hotWaterSms = null;
		target.electroSms = null;
		target.gasSms = null;
		target.heaterSms = null;
		target.coldWaterCompanyString = null;
		target.hotWaterCompanyString = null;
		target.electroCompanyString = null;
		target.gasCompanyString = null;
		target.heaterCompanyString = null;
	}
}
