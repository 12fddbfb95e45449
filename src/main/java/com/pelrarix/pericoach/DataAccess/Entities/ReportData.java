/*
 * Groups three report lists, bladder diary, fluid intake and pads, into one object so they can be
 * passed or returned together.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.List;

public class ReportData {
    /**
     * Each list is null until its setter runs, and each setter keeps the caller's list reference
     * rather than a copy.
     */
    private List<BladderDiaryReport> bladderDiaryReport;
    private List<FluidIntakeReport> fluidIntakeReport;
    private List<PadsReport> padsReport;

    public List<BladderDiaryReport> getBladderDiaryReport() {
        return bladderDiaryReport;
    }

    public void setBladderDiaryReport(List<BladderDiaryReport> bladderDiaryReport) {
        this.bladderDiaryReport = bladderDiaryReport;
    }

    public List<FluidIntakeReport> getFluidIntakeReport() {
        return fluidIntakeReport;
    }

    public void setFluidIntakeReport(List<FluidIntakeReport> fluidIntakeReport) {
        this.fluidIntakeReport = fluidIntakeReport;
    }

    public List<PadsReport> getPadsReport() {
        return padsReport;
    }

    public void setPadsReport(List<PadsReport> padsReport) {
        this.padsReport = padsReport;
    }
}
